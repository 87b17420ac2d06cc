/*
 * Models a notification with a type string, id, text and time. isAttention, isMessage and isUpdate
 * classify it by type, and is() uses that type to choose how many fields two notifications must
 * share to count as the same one. toJson and toString render it for sending and for logs.
 */
package com.mivario.taxi.model2;

public class Notification {

    private String type;
    private int id;
    private String text;
    private String time;

    /**
     * Every text field starts as an empty string, so a fresh instance can go through is() and
     * toJson.
     */
    public Notification() {
        this.type = "";
        this.id = 0;
        this.text = "";
        this.time = "";
    }

    /**
     * Arguments are stored as given; toJson writes a null type, text or time as an empty string.
     */
    public Notification(String type, int id, String text, String time) {
        this.type = type;
        this.id = id;
        this.text = text;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    // update-уведомления сравниваются по type и id,
    // attn-уведомления - по type, id и text,
    // остальные - по type, id, text и time
    public boolean is(Notification message) {
        // The initial true is always overwritten by one of the three branches.
        boolean res = true;
        if (isUpdate()) {
            // A null message gives false in every branch. For example, two update notifications
            // with id 5 but different text and time still count as the same one.
            res = (message != null && this.type.equals(message.getType()) && this.id == message.getId());
        } else {
            if (isAttention()) {
                res = (message != null && this.type.equals(message.getType())
                        && this.id == message.getId() && this.text.equals(message.getText()));
            } else {
                res = (message != null && this.type.equals(message.getType())
                    && this.id == message.getId() && this.text.equals(message.getText())
                        && this.time.equals(message.getTime()));
            }
        }
        return res;
    }

    public boolean isAttention() {
        // A null type counts as none of attn, msg or update.
        return (type != null && type.equals("attn"));
    }

    public boolean isMessage() {
        return (type != null && type.equals("msg"));
    }

    public boolean isUpdate() {
        return (type != null && type.equals("update"));
    }

    public String toJson() {
        // id is written as a quoted string, not a JSON number.
        return ("{ \"type\": \"" + JsonText.escape(type == null ? "" : type) + "\"," +
                " \"id\": \"" + Integer.toString(id) + "\"," +
                " \"text\": \"" + JsonText.escape(text == null ? "" : text) + "\"," +
                " \"time\": \"" + JsonText.escape(time == null ? "" : time) + "\" }");
    }

    @Override
    public String toString() {
        return "NOTIFICATION{type:" + type + ", id:" + id + ", text:" + text + ", time:" + time + "}";
    }

}
