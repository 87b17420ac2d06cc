package com.mivario.taxi.model;

import java.util.ArrayList;

class ResetFlagList extends ArrayList<Boolean> {

                     final FilterState owner;
                     /**
                      * Holds two false entries after construction, whatever capacity is passed.
                      */
                     ResetFlagList(FilterState owner, int capacity) {
                     super(capacity);
                     this.owner = owner;
                     add(false);
                                         add(false);
}
}
