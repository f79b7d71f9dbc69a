/*
 * Builds int lookup tables over the occupied positions that PositionSource reports. maxIndex takes
 * the largest stored value and sizes each table from it. Every builder returns the shared array
 * {0} when the source holds no values.
 */
package com.ixtafen.nativead;

class PositionMapper {
    private static final int[] ZERO_ARRAY = new int[]{0};
    private PositionSource source;

    PositionMapper(PositionSource source) {
        this.source = source;
    }

    private int countRun(int start) {
        int count = 0;
        while (source.isPresent(start + count)) {
            count++;
        }
        return count;
    }

    private int maxIndex() {
        int max = -1;
        for (int i = 0; i < source.count(); i++) {
            max = Math.max(source.valueAt(i), max);
        }
        return max;
    }

    int[] buildReverseIndex() {
        int max = maxIndex();
        if (max == -1) {
            return ZERO_ARRAY;
        }
        // Holds, for each free slot, the number of occupied positions before it. Example: with
        // occupied positions 1 and 2 the length is 2-2+2 = 2, positions 0 and 3 are free, and the
        // result is [0,2]. The loop stops only once the array is full.
        int[] map = new int[max - source.count() + 2];
        int ad = 0;
        int originalPos = 0;
        int presentCount = 0;
        while (ad < map.length) {
            if (source.isPresent(originalPos)) {
                presentCount++;
            } else {
                map[ad++] = presentCount;
            }
            originalPos++;
        }
        return map;
    }

    int[] buildExpandedIndex() {
        int max = maxIndex();
        if (max == -1) {
            return ZERO_ARRAY;
        }
        int[] map = new int[max + 1];
        int extra = 0;
        // Every slot in a run of occupied positions gets the same total, which already includes
        // that run's length. Example: with 1 and 2 occupied the result is [0,2,2].
        for (int i = 0; i < map.length; ) {
            if (source.isPresent(i)) {
                int length = countRun(i);
                extra += length;
                for (int j = 0; j < length; j++) {
                    map[i++] = extra;
                }
            } else {
                map[i++] = extra;
            }
        }
        return map;
    }

    int[] buildPrefixCounts() {
        int max = maxIndex();
        if (max == -1) {
            return ZERO_ARRAY;
        }
        int[] map = new int[max + 1];
        int sum = 0;
        // map[i] counts the occupied positions from 0 to i. Example: with 1 and 2 occupied the
        // result is [0,1,2].
        for (int i = 0; i < map.length; i++) {
            sum += source.isPresent(i) ? 1 : 0;
            map[i] = sum;
        }
        return map;
    }

    interface PositionSource {
        int count();

        int valueAt(int i);

        boolean isPresent(int position);
    }
}
