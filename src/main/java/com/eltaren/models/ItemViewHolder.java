/*
 * RecyclerView holder around a Bindable: the item's view becomes itemView, and bindData passes
 * data to setData, which may throw SetDataException.
 */
package com.eltaren.models;

import android.support.v7.widget.RecyclerView;

import com.eltaren.binding.Bindable;

public class ItemViewHolder extends RecyclerView.ViewHolder {

	Bindable item;

	public ItemViewHolder(Bindable item) {
		super(item.getView());
		this.item = item;
	}

	public void bindData(Object dataToBind) throws Bindable.SetDataException {
		item.setData(dataToBind);
	}

	public Bindable getItem() {
		return item;
	}
}
