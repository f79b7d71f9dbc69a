/*
 * Builds a list of ItemKey values from a DataSource2, choosing one of five list strategies from
 * the ConfigFlags. Indexed entries become id-and-timestamp keys, while inline and plain items
 * become index keys. getItems re-reads the flags and counts on every call, so each result follows
 * the data source's current state.
 */
package com.ixtafen.nativead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AdListBuilder
{
    /**
     * Each strategy is an inner class that reads the enclosing dataSource, so one instance per
     * strategy is reused across calls.
     */
    private ListSource indexedSource = new IndexedListSource();
    private ListSource allSource = new AllListSource();
    private ListSource emptySource = new EmptyListSource();
    private ListSource mixedSource = new MixedListSource();
    private ListSource offsetSource = new OffsetListSource();

    private DataSource2 dataSource;
    private ConfigFlags flags;

    AdListBuilder(DataSource2 dataSource, ConfigFlags flags)
    {
        this.dataSource = dataSource;
        this.flags = flags;
    }

    /**
     * Not configured gives indexed entries only. Configured with no indexed entries gives every
     * item when fallback is on, otherwise an empty list. Configured with indexed entries gives the
     * mixed list, plus an appended tail of items when offset mode is on.
     */
    private ListSource selectSource()
    {
        if (flags.isConfigured())
        {
            if (dataSource.getIndexedCount() == 0)
            {
                if (flags.isFallbackEnabled())
                {
                    return allSource;
                }
                else
                {
                    return emptySource;
                }
            }
            else
            {
                if (flags.isOffsetEnabled())
                {
                    return offsetSource;
                }
                else
                {
                    return mixedSource;
                }
            }
        }
        else
        {
            return indexedSource;
        }
    }

    List getItems()
    {
        return selectSource().load();
    }

    private class OffsetListSource implements ListSource
    {

        private MixedListSource mixedSource = new MixedListSource();
        @Override
        public List load()
        {
            // Items from index getStartOffset onward are appended after the mixed part; for
            // example, offset 2 and total 6 append items 2 to 5.
            List items = mixedSource.load();

            int indexedCount = dataSource.getIndexedCount();
            int offset = dataSource.getStartOffset(indexedCount);

            for (int i = offset; i < dataSource.getTotalCount(); i++)
            {
                items.add(ItemKey.ofIndex(dataSource.getItem(i)));
            }

            return items;
        }
    }

    private class MixedListSource implements ListSource
    {

        @Override
        public List load()
        {
            // Walks indexedCount + offset positions. An inline position takes getInlineItem(i),
            // and any other position takes the next indexed id and timestamp. Example: 3 indexed,
            // offset 2, inline at positions 1 and 3 gives id0, inline1, id1, inline3, id2.
            int indexedCount = dataSource.getIndexedCount();
            int offset = dataSource.getStartOffset(indexedCount);

            int count = indexedCount + offset;
            List items = new ArrayList(count);
            int jsonIdx = 0;
            for (int i =0; i < count; i++)
            {
                if (dataSource.isInline(i))
                {
                    items.add(ItemKey.ofIndex(dataSource.getInlineItem(i)));
                }
                else
                {
                    if (jsonIdx >= dataSource.getIndexedCount())
                    {
                        return items;
                    }

                    try
                    {
                        items.add(ItemKey.ofIdTime(dataSource.getIdAt(jsonIdx), dataSource.getTimestamp(jsonIdx)));
                        jsonIdx++;

                        // Stops as soon as the last indexed entry is placed, so trailing inline
                        // positions are not added.
                        if (jsonIdx >= indexedCount)
                        {
                            return items;
                        }
                    }
                    catch (Exception e)
                    {
                        // A failure while reading an entry ends the list with whatever has been
                        // collected.
                        e.printStackTrace();
                        return items;
                    }
                }
            }

            return items;
        }
    }

    private class EmptyListSource implements ListSource
    {
        @Override
        public List load()
        {
            // Collections.emptyList is immutable, so this result can't be added to.
            return Collections.emptyList();
        }
    }

    private class AllListSource implements ListSource
    {

        @Override
        public List load()
        {
            List items = new ArrayList(dataSource.getTotalCount());

            for (int i = 0; i < dataSource.getTotalCount(); i++)
            {
                items.add(ItemKey.ofIndex(dataSource.getItem(i)));
            }

            return items;
        }
    }

    private class IndexedListSource implements ListSource
    {
        @Override
        public List load()
        {
            List items = new ArrayList(dataSource.getIndexedCount());
            for (int i = 0; i < dataSource.getIndexedCount(); i++)
            {
                items.add(ItemKey.ofIdTime(dataSource.getIdAt(i), dataSource.getTimestamp(i)));
            }
            return items;
        }
    }

    private interface ListSource
    {
        List load();
    }


    /**
     * Accessors the strategies read: indexes 0 to getIndexedCount()-1 feed getIdAt and
     * getTimestamp, while getItem is called for 0 to getTotalCount()-1.
     */
    interface DataSource2
    {
        boolean isInline(int pos);
        int getTotalCount();
        int getIndexedCount();
        long getTimestamp(int idx);
        int getIdAt(int idx);

        int getInlineItem(int idx);
        int getStartOffset(int cnt);
        int getItem(int idx);
    }

    interface ConfigFlags
    {
        boolean isConfigured();
        boolean isFallbackEnabled();
        boolean isOffsetEnabled();
    }
}
