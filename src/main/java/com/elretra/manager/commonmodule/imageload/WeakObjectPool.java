/*
 * Keeps a fixed-size stack of weakly referenced objects. push adds on top until the array is full,
 * and pop removes from the top; both are synchronized on the pool. An entry may already be
 * collected when it is popped, in which case pop returns null but still frees that slot.
 */
package com.elretra.manager.commonmodule.imageload;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;

/**
 * 弱引用对象池
 */
public final class WeakObjectPool<T> {
    private int capacity;

    private WeakReference<T>[] items;

    public WeakObjectPool(int capacity) {
        this.capacity = capacity;
        this.items = (WeakReference<T>[]) Array.newInstance(WeakReference.class,capacity);
    }

    public WeakObjectPool(){
        this(5);
    }

    /**
     * -1 means empty; otherwise it points at the top entry, so after two pushes it is 1.
     */
    private int index = -1;
    public synchronized T pop () {
        if (index == -1){
            return null;
        }
        if (index > items.length)
            return null;

        T item = items[index].get();
        items[index] = null; // 释放引用对象
        index -- ;
        return item;
    }

    public synchronized boolean push (T obj){
        // With capacity 5, the fifth push leaves index at 4, so a sixth push sees 4 >= 4 and
        // returns false without storing anything.
        if (index != -1 && index >= items.length  - 1){
            return false;
        }
        index ++;
        items[index] = new WeakReference<T>(obj);

        return true;
    }
}
