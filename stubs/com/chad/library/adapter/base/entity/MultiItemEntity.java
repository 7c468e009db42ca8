/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's multi-type item (com.chad.library.adapter.base.entity.MultiItemEntity;
 * that API is not served here).
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
