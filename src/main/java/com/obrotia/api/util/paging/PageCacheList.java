package com.obrotia.api.util.paging;

import com.obrotia.api.SUPrefs;

import java.util.LinkedHashMap;

/**
 * A PagedList impl. that keeps at most maxPages pages (3 by default),
 * evicting the least recently used one.
 */
public class PageCacheList<E> extends PagedList<E> {

	/**
	 * -1 means no page is current yet.
	 */
	private int currentPage = -1;
	/**
	 * 16 items per page. Indexes below 16 are never tracked or evicted.
	 */
	private final int pageSize = 1 << 4;

	/**
	 * Pages are removed and re-put on use, so the first key is the least recently used. Only the
	 * keys matter.
	 */
	private final LinkedHashMap<Integer, Integer> pageAccess = new LinkedHashMap<Integer, Integer>();
	private final int maxPages;

	public PageCacheList(boolean growable) {
        this(growable, 3);
	}

    /**
     * The second argument sets maxPages. The page size stays 16.
     */
    public PageCacheList(boolean growable, int pageSize) {
        super(growable);
        this.maxPages = pageSize;
    }

    @Override
	public synchronized E get(int i) {
		markAccessed(i);
		return super.get(i);
	}

	@Override
	public synchronized void set(int i, E item) {
		// Marking runs before the write, so an eviction triggered here cannot remove the item
		// being set.
		markUsed(i);
		super.set(i, item);
	}

	/**
	 * Set the computed page of index i to current and mark it as most
	 * recently used, if it is tracked.
	 * 
	 * @param i
	 *            get index into list
	 */
	private void markAccessed(int i) {
		// Reads only reorder pages already tracked; they never add or evict a page.
		if (i < pageSize) return;
        int page = SUPrefs.fromHighNibble(i);
		if (page != currentPage && pageAccess.get(page) != null) {
			currentPage = page;
			pageAccess.remove(page);
			pageAccess.put(page, page);
		}
	}

	/**
	 * Make page(i) the current, most recently used page and evict the
	 * oldest page if necessary.
	 * @param i set index
	 */
	private void markUsed(int i) {
		if (i < pageSize) return;
        int page = SUPrefs.fromHighNibble(i);
		// The current page is already last in pageAccess, so there is nothing to reorder.
		if (page == currentPage) return;
		currentPage = page;
		if (pageAccess.get(page) != null)
            pageAccess.remove(page);
		pageAccess.put(page, page);
        evictOldest();
	}

	/**
	 * Evict the oldest page if the number of pages exceeds the maximum number
     * of pages allowable by this PageCacheList.
	 */
	private void evictOldest() {
		// Each write adds at most one page, so one removal keeps the count at maxPages.
		if (pageAccess.size() <= maxPages) return;
		int oldPage = pageAccess.keySet().iterator().next();
		pageAccess.remove(oldPage);
        evictPage(oldPage);
	}

	/**
	 * Remove the items of the given page.
     *
	 * @param page
	 *            page index
	 */
	private void evictPage(int page) {
        // Assumes toHighNibble(page) is the first index of that page. Size is kept, so cleared
        // indexes read null and hasRange reports them unloaded. With start 32 and size 40, it
        // clears 32 to 39.
        int start = SUPrefs.toHighNibble(page);
        if (start >= size) return;
        int end = Math.min(start + pageSize, size);
        for (; start < end; start++)
            items.remove(start);
	}
}
