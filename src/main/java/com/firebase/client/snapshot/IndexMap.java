/*
 * Keeps, for each sort index, a sorted view of a node's children keyed by NamedNode. Each add or
 * remove returns a new IndexMap instead of changing the current one. A shared empty map,
 * FALLBACK_INDEX, marks an index whose view has not been built yet, and get turns that marker into
 * null. Callers pass the current child map with each change so that old entries can be found and
 * removed. A marked index is built in full once a child it is defined on arrives.
 */
package com.firebase.client.snapshot;

import com.firebase.client.collection.ImmutableSortedMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class IndexMap {
    /**
     * Compared by reference only, so an empty map built anywhere else is not taken for the marker.
     */
    private static final ImmutableSortedMap<NamedNode, Node> FALLBACK_INDEX = ImmutableSortedMap.Builder.emptyMap(null);
    /**
     * The default map starts with just the priority index, still unbuilt.
     */
    private static final Map<Index, ImmutableSortedMap<NamedNode, Node>> DEFAULT_INDEXES =new HashMap<Index, ImmutableSortedMap<NamedNode, Node>>() {{
        put(PriorityIndex.getInstance(), FALLBACK_INDEX);
    }};
    /**
     * Shared by every caller of getDefaultIndexMap; the add and remove methods put their results
     * into new maps, so they never alter it.
     */
    private static final IndexMap DEFAULT_INDEX_MAP = new IndexMap(DEFAULT_INDEXES);

    public static IndexMap getDefaultIndexMap() {
        return DEFAULT_INDEX_MAP;
    }

    private final Map<Index, ImmutableSortedMap<NamedNode, Node>> indexes;

    private IndexMap() {
        this.indexes = null;
    }

    /**
     * Stores the given map by reference without copying, so a caller that later changes that map
     * changes this IndexMap too.
     */
    public IndexMap(Map<Index, ImmutableSortedMap<NamedNode, Node>> indexes) {
        this.indexes = indexes;
    }

    /**
     * Throws IllegalArgumentException for an index that was never added, and returns null for one
     * that is added but still marked with FALLBACK_INDEX, so callers must handle both cases.
     */
    public ImmutableSortedMap<NamedNode, Node> get(Index index) {
        ImmutableSortedMap<NamedNode, Node> sortedMap = indexes.get(index);
        if(sortedMap == null) {
            throw new IllegalArgumentException("No index defined for " + index);
        } else {
            if(sortedMap == FALLBACK_INDEX) {
                sortedMap = null;
            }

            return sortedMap;
        }
    }


    public boolean hasIndex(Index index) {
        return this.indexes.containsKey(index);
    }


    /**
     * The flag turns true at the first child the index is defined on and then stays true. One
     * matching child among many is enough to build a sorted view of all children, with the index
     * as comparator. No match, or no children at all, stores the marker. The current map is copied
     * first, so this IndexMap is unchanged, and re-adding an index replaces its view.
     */
    public IndexMap addIndex(Index indexDefinition, ImmutableSortedMap<ChildKey, Node> existingChildren) {
        Map indexedNames = new HashMap();
        boolean childMap = false;
        Iterator<Entry<ChildKey, Node>> iterator = existingChildren.iterator();

        while(iterator.hasNext()) {
            Entry<ChildKey, Node> newIndex = iterator.next();
            if(childMap || indexDefinition.isDefinedOn(newIndex.getValue())) {
                childMap = true;
            } else {
                childMap = false;
            }

            NamedNode namedNode = new NamedNode(newIndex.getKey(), newIndex.getValue());
            indexedNames.put(namedNode, namedNode.getNode());
        }

        ImmutableSortedMap sortedIndex;
        if(childMap) {
            sortedIndex = ImmutableSortedMap.Builder.fromMap(indexedNames, indexDefinition);
        } else {
            sortedIndex = FALLBACK_INDEX;
        }

        HashMap newIndexMap = new HashMap(this.indexes);
        newIndexMap.put(indexDefinition, sortedIndex);
        return new IndexMap(newIndexMap);
    }

    /**
     * Adds or replaces one child in every index. A marked index stays marked unless the index is
     * defined on the new node. In that case the whole view is built from the existing children,
     * skipping any child with the same name, plus the new one.
     */
    public IndexMap addToIndexes(NamedNode namedNode, ImmutableSortedMap<ChildKey, Node> existingChildren) {
        HashMap newIndexMap = new HashMap();
        Iterator<Entry<Index, ImmutableSortedMap<NamedNode, Node>>> iterator = this.indexes.entrySet().iterator();

        while(true) {
            while(iterator.hasNext()) {
                Entry<Index, ImmutableSortedMap<NamedNode, Node>> indexEntry = iterator.next();
                Index index = indexEntry.getKey();
                ImmutableSortedMap indexedChildren = indexEntry.getValue();
                assert index != null : "Missing index implementation for " + index;

                if(indexedChildren == FALLBACK_INDEX) {
                    if(index.isDefinedOn(namedNode.getNode())) {
                        HashMap name = new HashMap();
                        Iterator node = existingChildren.iterator();

                        while(node.hasNext()) {
                            Entry indexed = (Entry)node.next();
                            if(!((ChildKey)indexed.getKey()).equals(namedNode.getName())) {
                                NamedNode namedNode1 = new NamedNode((ChildKey)indexed.getKey(), (Node)indexed.getValue());
                                name.put(namedNode1, indexed.getValue());
                            }
                        }

                        name.put(namedNode, namedNode.getNode());
                        newIndexMap.put(index, ImmutableSortedMap.Builder.fromMap(name, index));
                    } else {
                        newIndexMap.put(index, FALLBACK_INDEX);
                    }
                } else {
                    // The removal key pairs the name with the node stored now, matching the key it
                    // was inserted under; e.g. changing child a from 1 to 2 removes (a,1) and then
                    // inserts (a,2).
                    Node name1 = existingChildren.get(namedNode.getName());
                    ImmutableSortedMap node1 = indexedChildren;
                    if(name1 != null) {
                        node1 = indexedChildren.remove(new NamedNode(namedNode.getName(), name1));
                    }

                    node1 = node1.insert(namedNode, namedNode.getNode());
                    newIndexMap.put(index, node1);
                }
            }

            return new IndexMap(newIndexMap);
        }
    }

    /**
     * Marked indexes stay marked. Built ones drop the entry keyed by the name and its current
     * node, and are left as they are when existingChildren has no child by that name.
     */
    public IndexMap removeFromIndexes(NamedNode namedNode, ImmutableSortedMap<ChildKey, Node> existingChildren) {
        HashMap newIndexMap = new HashMap();
        Iterator<Entry<Index, ImmutableSortedMap<NamedNode, Node>>> iterator = this.indexes.entrySet().iterator();

        while(true) {
            while(iterator.hasNext()) {
                Entry<Index, ImmutableSortedMap<NamedNode, Node>> indexEntry = iterator.next();
                Index index = indexEntry.getKey();
                ImmutableSortedMap indexedChildren = indexEntry.getValue();
                if(indexedChildren == FALLBACK_INDEX) {
                    newIndexMap.put(index, FALLBACK_INDEX);
                } else {
                    Node name = existingChildren.get(namedNode.getName());
                    if(name != null) {
                        newIndexMap.put(index, indexedChildren.remove(new NamedNode(namedNode.getName(), name)));
                    } else {
                        newIndexMap.put(index, indexedChildren);
                    }
                }
            }

            return new IndexMap(newIndexMap);
        }
    }
}
