package com.mivario.taxi.model;

import java.util.ArrayList;

class ResetFlagList extends ArrayList<Boolean> {

                     final OrderFormState owner;
                     /**
                      * Holds two false entries after construction, whatever capacity is passed.
                      */
                     ResetFlagList(OrderFormState owner, int capacity) {
                     super(capacity);
                     this.owner = owner;
                     add(false);
                                         add(false);
}
}
