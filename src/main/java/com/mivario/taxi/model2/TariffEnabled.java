/*
 * Records which tariff classes are available as yes/no strings. It answers either by class index
 * (0 econom, 1 comfort, 2 business) or by class name, and both lookups return false for any other
 * value.
 */
package com.mivario.taxi.model2;

// доступность тарифных классов
public class TariffEnabled {

    /**
     * All three start as no, so a fresh instance enables no class.
     */
    private String econom = "no";
    private String comfort = "no";
    private String business = "no";

    public boolean isEnabled(int orderClassIndex) {
        // The initial true is always replaced by one of the cases.
        boolean res = true;
        switch (orderClassIndex) {
            case 0:
                res = (econom != null && econom.equals("yes"));
                break;
            case 1:
                res = (comfort != null && comfort.equals("yes"));
                break;
            case 2:
                res = (business != null && business.equals("yes"));
                break;
            default:
                res = false;
        }
        return res;
    }

    public boolean isEnabled(String orderClass) {
        boolean res = true;
        // orderClass is dereferenced, so it must not be null. The match is case-sensitive: Econom
        // returns false.
        if (orderClass.equals("econom")) {
            res = (econom != null && econom.equals("yes"));
        } else if (orderClass.equals("comfort")) {
            res = (comfort != null && comfort.equals("yes"));
        } else if (orderClass.equals("business")) {
            res = (business != null && business.equals("yes"));
        } else {
            res = false;
        }
        return res;
    }

    @Override
    public String toString() {
        return "TARIFFENABLED{econom:" + econom +
                ",comfort:" + comfort +
                ",business:" + business +
                "}";
    }

}
