/*
 * Describes one extra order option: its position, code, name and description, a price multiplier
 * and a fixed addition, an availability flag kept as a yes/no string, and a separate boolean
 * selection flag.
 */
package com.mivario.taxi.model2;

// дополнительная опция заказа
public class OrderOption {

    private int index = 0;
    private String code = "";
    private String name = "";
    private String desc = "";
    /**
     * Together with factor 1, an add of 0 leaves a price unchanged when applied as price * factor
     * + add.
     */
    private int add = 0;
    private float factor = 1;
    /**
     * Only the exact string yes counts as enabled; null or any other value means disabled.
     */
    private String enabled = "no";

    private boolean selected = false;

    public int getAdd() {
        return add;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public float getFactor() {
        return factor;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    /**
     * This overload stores the raw yes/no string, while isEnabled() turns it into a boolean.
     */
    public void isEnabled(String enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return (enabled != null && enabled.equals("yes"));
    }

    /**
     * Selection is independent of the enabled flag; nothing here prevents selecting a disabled
     * option.
     */
    public void isSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // code is left out of the log line.
        return ("OPTION{" +
                "index:" + Integer.toString(index) + "," +
                "name:" + name + "," +
                "desc:" + desc + "," +
                "add:" + Integer.toString(add) + "," +
                "factor:" + Float.toString(factor) + "," +
                "enabled:" + enabled + "," +
                "selected:" + selected +
                "}");
    }

}
