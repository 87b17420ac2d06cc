/*
 * A Boolean list that starts with two false entries and keeps a reference to its owning form
 * state. The capacity only presizes the storage.
 */
package com.mivario.taxi.model;

import java.util.ArrayList;

class InitialFlagList extends ArrayList<Boolean> {

                     final OrderFormState owner;
                     InitialFlagList(OrderFormState owner, int capacity) {
                     super(capacity);
                     this.owner = owner;
                     add(false);
                                         add(false);
}
}
