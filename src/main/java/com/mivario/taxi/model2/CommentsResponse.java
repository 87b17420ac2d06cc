/*
 * Adds a CommentsData payload, non-null by default, to StatusResponse and appends its text after
 * the parent's log text.
 */
package com.mivario.taxi.model2;

public class CommentsResponse extends StatusResponse {

    private CommentsData data = new CommentsData();

    public CommentsData getData() {
        return data;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + data.toString();
    }

}
