/*
 * An immutable key that names a list item either by its position or by an id and time pair. The
 * fixed flag records which factory built it.
 */
package com.ixtafen.nativead;

class ItemKey {
    final int id;
    final long time;
    final boolean fixed;

    private ItemKey(int id, long time, boolean fixed) {
        this.id = id;
        this.time = time;
        this.fixed = fixed;
    }

    static ItemKey ofIndex(int position) {
        // The position fills both fields, e.g. position 3 gives id 3 and time 3.
        return new ItemKey(position, position, true);
    }

    static ItemKey ofIdTime(int id, long time) {
        return new ItemKey(id, time, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemKey key = (ItemKey) o;

        // Unlike the diff callback, equality here also requires the same fixed flag.
        return id == key.id
                && time == key.time
                && fixed == key.fixed;
    }

}
