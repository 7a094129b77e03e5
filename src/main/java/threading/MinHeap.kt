/*
 * Array-backed binary min-heap whose nodes track their own heap and index, so removeAt can take
 * out a node at any position. Storage starts at 4 slots and doubles when full. Only poll locks on
 * the heap; add, removeAt and peek take no lock themselves. peek returns null when empty because
 * removeAt clears each vacated slot.
 */
package threading

open class MinHeap<T>
        where T : HeapNode,
              T : Comparable<T> {
    var items: Array<T?>? = null
    @Volatile
    private var _size = 0

    fun add(node: T) {
        node.setHeap(this)

        var items = this.items
        if (items == null) {
            @Suppress("UNCHECKED_CAST")
            items = arrayOfNulls<HeapNode>(4) as Array<T?>
            this.items = items
        } else if (_size >= items.size) {
            // Doubles capacity: 4, then 8, then 16.
            val newItems = items.copyOf(_size * 2)
            this.items = newItems
            items = newItems
        }

        items[_size++] = node
        // The index is recorded before sifting, and swap keeps it current as the node moves.
        node.setIndex(_size - 1)
        siftUp(_size - 1)
    }

    fun peek(): T? = items?.get(0)

    fun isEmpty() = _size == 0

    fun removeAt(index: Int): T {
        val items = this.items!!
        var i = index
        _size--
        if (i < _size) {
            // The last node fills slot i, then moves up if it is smaller than its parent,
            // otherwise down toward the smaller child.
            swap(i, _size)
            val j: Int = (i - 1) / 2
            if (i > 0 && items[i]!! < items[j]!!) {
                swap(i, j)
                siftUp(j)
            } else {
                while (true) {
                    val left = 2 * i + 1
                    if (left >= _size) break
                    val right = left + 1
                    val min = if (
                            right < _size &&
                            items[right]!! < items[left]!!
                    ) {
                        right
                    } else {
                        left
                    }
                    if (items[i]!! <= items[min]!!) break
                    swap(i, min)
                    i = min
                }
            }
        }
        // After the swap, the removed node sits at the old last slot.
        val node = items[_size]!!
        node.setHeap(null)
        node.setIndex(-1)
        items[_size] = null
        return node
    }

    fun poll(): T? = synchronized(this) {
        if (_size > 0) {
            return@synchronized removeAt(0)
        }
        null
    }

    fun siftUp(index: Int) {
        val items = this.items!!
        var child: Int = index
        // Parent of i is (i - 1) / 2: 5 gives 2, and 1 gives 0.
        var parent: Int = (child - 1) / 2
        while (child > 0 && items[parent]!! > items[child]!!) {
            swap(child, parent)
            child = parent
            parent = (child - 1) / 2
        }
    }

    fun swap(i: Int, j: Int) {
        val items = items!!
        // Both nodes are read before writing, then each stores its new index.
        val iNode = items[j]!!
        val jNode = items[i]!!
        items[i] = iNode
        items[j] = jNode
        iNode.setIndex(i)
        jNode.setIndex(j)
    }
}
