/*
 * Base list adapter that keeps its items in one ArrayList and answers count, item and id from it,
 * while each subclass builds row views in getCurrentView, which getView forwards to. The add,
 * insert, remove, update and clear helpers change only the list; none of them calls
 * notifyDataSetChanged, so callers do that after a change for the view to refresh.
 */
package com.vallavex.guancha.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器的基类
 */
public abstract class BasicAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * Built once from context for subclasses to inflate row layouts in getCurrentView.
     */
    protected LayoutInflater inflater;
    /**
     * 数据列表
     */
    protected List<T> adapterList = new ArrayList<T>();

    public BasicAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return adapterList.size();
    }

    @Override
    public T getItem(int index) {
        return adapterList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever items are inserted or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCurrentView(position, convertView, parent);
    }

    /**
     * 不同子类获得不同的内容
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public abstract View getCurrentView(int position, View convertView, ViewGroup parent);

    /**
     * 添加一个对象
     *
     * @param addObjet
     */
    public void add(T addObjet) {
        adapterList.add(addObjet);
    }

    /**
     * 添加一个List
     *
     * @param sonList
     */
    public void addSonList(List<T> sonList) {
        adapterList.addAll(sonList);
    }

    /**
     * 删除相连范围内的数据
     *
     * @param start
     * @param end
     */
    public void removeSonList(int start, int end) {
        // 每次删除 start 位置的元素，后面的元素会前移
        for (int i = start; i <= end; end--) {
            // Removes the inclusive range start..end: with start 2 and end 4 it removes at index 2
            // three times, taking the original items 2, 3 and 4. An end below start removes
            // nothing; an end past the last index throws after removing what it could.
            adapterList.remove(i);
        }
    }

    /**
     * 获得相连范围内的数据
     *
     * @param start
     * @param end
     * @return
     */
    public List<T> getSonList(int start, int end) {
        // Here end is exclusive, unlike removeSonList, and the returned view is backed by
        // adapterList, so later add or remove calls make it throw on use.
        return adapterList.subList(start, end);
    }

    /**
     * 在某位置添加一个对象
     *
     * @param position
     * @param insertObject
     */
    public void insert(int position, T insertObject) {
        adapterList.add(position, insertObject);
    }

    /**
     * 删除一个对象
     *
     * @param removeObject
     */
    public void remove(T removeObject) {
        // Removes the first element equal to the argument, or nothing. With T as Integer, a
        // primitive int argument picks remove(int position) instead.
        adapterList.remove(removeObject);
    }

    /**
     * 删除某位置的对象
     *
     * @param position
     */
    public void remove(int position) {
        adapterList.remove(position);
    }

    /**
     * 清除所有的数据
     */
    public void clear() {
        adapterList.clear();
    }

    /**
     * 更新对象
     *
     * @param position
     * @param updateObject
     */
    public void update(int position, T updateObject) {
        adapterList.set(position, updateObject);
    }

}
