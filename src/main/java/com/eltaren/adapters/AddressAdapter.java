/*
 * Shows a list of Address objects in a RecyclerView owned by an AddressFragment, with single
 * selection, an edit button on each row, and deletion passed back to the fragment. setAddresses
 * installs the list, registers the adapter as each address's listener and resets cardViews.
 * RecyclerView then calls onCreateViewHolder and onBindViewHolder, which fill cardViews one row at
 * a time. selectItemAt changes the selected state directly on rows that are already bound and
 * records the choice in the static AddressFragment.selectedAddress. The edit button also writes
 * that field before it starts AddEditAddressScreen.
 */
package com.eltaren.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.eltaren.customViews.AddressListItem;
import com.eltaren.models.Address;
import com.eltaren.yumist.AddEditAddressScreen;
import com.eltaren.yumist.AddressFragment;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter implements Address.AddressListener {

    /**
     * Read each time a row is bound, so hideRadioButtons only affects rows bound after the call,
     * because nothing triggers a refresh.
     */
    boolean radioButtonShown = true;
    /**
     * Passed to each row as its delete-hidden flag when the row is bound, so enableCheckable only
     * reaches rows bound afterwards.
     */
    boolean checkable = false;

    public AddressAdapter(AddressFragment container) {
        this.container = container;
    }

    AddressFragment container;
    /**
     * Taken from the parent in createAddressHolder. bindViewHolder returns early while it is still
     * null.
     */
    private Context context;
    /**
     * Runs parallel to addresses, with one slot per non-null address. A slot is null until its row
     * is first bound. selectItemAt uses it to toggle rows without rebinding them.
     */
    private ArrayList<AddressListItem> cardViews;
    private ArrayList<Address> addresses;
    /**
     * Position of the selected row, or -1 when no row is selected. setAddresses does not reset it,
     * so after a new list arrives it points at whatever address sits at that index.
     */
    private int selectedIndex = -1;
    /**
     * Run at the end of every selectItemAt call, so it must be set before the first selection.
     */
    public Runnable selectionListener;
    @Override
    public int getItemCount() {
        return addresses != null ? addresses.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createAddressHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AddressViewHolder holder = (AddressViewHolder) viewHolder;
        bindViewHolder(holder, position);
    }

    /**
     * Selected state comes from selectedIndex, so a row that scrolls into view after a selection
     * is still shown as selected, even though selectItemAt could not reach it. The adapter becomes
     * the row's listener, the icon is chosen from the address type, and the row is stored in
     * cardViews at the same index so later selection changes can reach it.
     */
    public void bindViewHolder(AddressViewHolder holder, int index) {
        MyApplication.logMessage("MyRecyclerAdapter::onBindViewHolder()");
        if(context == null)
        {
            MyApplication.logMessage("MyRecyclerAdapter::onBindViewHolder() 'context' is null");
            return;
        }

        if(holder == null)
        {
            MyApplication.logMessage("MyRecyclerAdapter::onBindViewHolder() ViewHolder argument is null");
            return;
        }

        MyApplication.logMessage("MyRecyclerAdapter::onBindViewHolder() index = " + index + " cardSet size = " + cardViews.size());
        // Holders made by createAddressHolder already carry a list item, so this only builds one
        // for a holder that has none.
        if(holder.listItem == null) {
            holder.listItem = addresses.get(index).createListItem(context);
        }

        holder.listItem.setSelected(index == selectedIndex);
        holder.listItem.setListener(this);
        int addressType = addresses.get(index).type;
        // Type values other than 1, 2 and 3 set no icon and leave whatever image the view already
        // shows.
        if(addressType == 1)
            holder.listItem.iconView.setImageResource(R.drawable.ic_home_white_24dp);
        else if(addressType == 2)
            holder.listItem.iconView.setImageResource(R.drawable.ic_office);
        else if(addressType == 3)
            holder.listItem.iconView.setImageResource(R.drawable.ic_others);
        holder.listItem.bindAddress(addresses.get(index),index);
        holder.listItem.setRadioButtonShown(radioButtonShown);
        holder.listItem.setDeleteHidden(Boolean.valueOf(checkable));
        // cardViews must already hold a slot at this index. setAddresses creates one slot for each
        // non-null address.
        cardViews.set(index, holder.listItem);
    }

    // AddressListener implementation
    @Override
    public void onAddressChanged(Address changedAddress) {
        // Called by an Address that has this adapter as its listener. The address is removed from
        // the fragment's list by equality, and the list is handed back through setAddresses, so
        // any refresh is up to the fragment. If the removal throws, the unchanged list is still
        // handed back. With no container, nothing changes.
        MyApplication.logMessage("in on delete");
        if(container != null) {
            ArrayList<Address> dataSet = container.getAddresses();

            try {
                int indexToRemove = addresses.indexOf(changedAddress);
                dataSet.remove(changedAddress);
                MyApplication.logMessage("AddressRecyclerAdapter::onDelete() index to remove from cardSet = " + indexToRemove);
            } catch (Exception e) {
                MyApplication.logMessage("AddressRecyclerAdapter::onDelete() trouble deleting from dataSet. Aborting");
                e.printStackTrace();
            }
            container.setAddresses(dataSet);
        } else {
            MyApplication.logMessage("AddressRecyclerAdapter::onDelete() containerFragment is null. Aborting.");
        }
    }

    public void setSelectionListener(Runnable callBack)
    {
        this.selectionListener = callBack;
    }

    /**
     * The list must not be null, because its size is read for the log before the loop runs.
     * Example: [A, null, B] gives cardViews two null slots, and only A and B get this adapter as
     * their listener. notifyDataSetChanged then makes RecyclerView rebind every row.
     */
    public void setAddresses(ArrayList<Address> addresses) {
        MyApplication.logMessage("AddressRecyclerAdapter::notifyDataSetChanged() input = " + addresses);
        this.addresses = addresses;
        // empty out the cardSet
        this.cardViews = new ArrayList<AddressListItem>();
        MyApplication.logMessage("AddressRecyclerAdapter::notifyDataSetChanged() empty cardSet size = " + cardViews.size() + " | dataSet size = " + this.addresses.size());


        // fill out the slots in the cardSet
        for(Address address: this.addresses) {
            if (address != null) {
                address.setListener(this);
                cardViews.add(null);
            }
        }
        notifyDataSetChanged();

        MyApplication.logMessage("AddressRecyclerAdapter::notifyDataSetChanged() new cardSet =  " + cardViews + " cardSet size = " + cardViews.size());

    }

    /**
     * Stores the parent's context for bindViewHolder, builds the row from the address at index
     * viewType, and attaches the shared edit listener. Any exception here is printed and a null
     * holder is returned.
     */
    public AddressViewHolder createAddressHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        AddressViewHolder holder;
        try{
            AddressListItem listItem = new AddressListItem(parent.getContext(),addresses.get(viewType), this);
            MyApplication.logMessage("position is" + viewType + "datasetlen" + addresses.size());

            listItem.editButton.setOnClickListener(editClickListener);
            holder = new AddressViewHolder(listItem);
        }catch (Exception e){
            e.printStackTrace();
            holder = null;
        }
        return holder;
    }

    /**
     * A single listener shared by every row's edit button. The row's position is looked up at
     * click time through the fragment's recyclerView, so it stays correct after views are
     * recycled.
     */
    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // container must be attached to an activity at click time, because getActivity()
            // returns null otherwise. The edit screen edits AddressFragment.selectedAddress, so the
            // tapped row's address goes there.
            AddressFragment.selectedAddress = addresses.get(container.recyclerView.findContainingViewHolder(view).getAdapterPosition());
            Intent intent = new Intent(container.getActivity(), AddEditAddressScreen.class);
            // AddEditAddressScreen receives edit_address set to 1, alongside the static
            // selectedAddress.
            intent.putExtra("edit_address",1
            );
            container.getActivity().startActivity(intent);
        }
    };
    /**
     * Keeps the row's AddressListItem as listItem, which is the same object as itemView.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        public AddressListItem listItem;
        public AddressViewHolder(AddressListItem itemView) {
            super(itemView);
            this.listItem = itemView;
        }
    }

    /**
     * The static selectedAddress is set before the try block, so a position outside the list
     * throws to the caller. Inside, the old card is unselected only if it is bound and differs
     * from position. The new card is then selected, and its id is passed to
     * container.setLastSelectedId, but only when that card is bound. Example: with selectedIndex 2
     * and position 5 both bound, card 2 becomes unselected, card 5 selected, and selectedIndex
     * becomes 5.
     */
    public void selectItemAt(int position) {
        AddressFragment.selectedAddress = addresses.get(position);
        MyApplication.logMessage("MyRecyclerAdapter::selectItemAt( " + position + " ) cardSet has length " + cardViews.size());
        try {
            // check to see if an item was already selected
            MyApplication.logMessage("MyRecyclerAdapter::selectItemAt( " + position + " ) selectedIndex = " + selectedIndex);
            if(selectedIndex >= 0 && selectedIndex < addresses.size()) {
                // YES
                // check to see if view already exists
                if(cardViews.get(selectedIndex) != null) {
                    // YES
                    // check to see if new position is the same as old position
                    if(position != selectedIndex) {
                        // NO
                        // unselect old item
                        cardViews.get(selectedIndex).setSelected(false);
                    } else {
                        // YES
                        // forget the rest
                        MyApplication.logMessage("MyRecyclerAdapter::selectItemAt( " + position + " ) position and selectedIndex match");
                    }
                } else {
                    // NO
                    MyApplication.logMessage("MyRecyclerAdapter::selectItemAt( " + position + " ) cardset[" + selectedIndex + "] is null");

                }
            } else {
                // NO
                // forget the rest. directly select the position
                MyApplication.logMessage("MyRecyclerAdapter::selectItemAt( " + position + " ) selectedIndex (" + selectedIndex + ") is out of bounds");
            }

            selectedIndex = position;

            // select the item at the new position
            if(cardViews != null && selectedIndex >= 0 && selectedIndex < cardViews.size()) {
                MyApplication.logMessage("Check card set size" + cardViews.size());

                if(cardViews.get(selectedIndex) != null) {
                    MyApplication.logMessage("card set size not zero");

                    // select the item at selectedIndex
                    cardViews.get(selectedIndex).setSelected(true);

                    MyApplication.logMessage("data set index val" + addresses + "   selected index" + selectedIndex);
                    container.setLastSelectedId(addresses.get(selectedIndex).id);
                }
            }

        }catch(Exception e) {
            e.printStackTrace();
        }
        selectionListener.run();

    }
    /**
     * Returns null when nothing is selected or the index no longer fits the list, for example
     * selectedIndex 4 with three addresses.
     */
    public Address getSelectedItem() {
        if(selectedIndex >= 0) {
            try {
                int maxIndex = addresses.size();

                if( selectedIndex < maxIndex ) {
                    return addresses.get(selectedIndex);
                } else {
                    MyApplication.logMessage("AddressRecyclerAdapter::getSelectedItem() selected Index is more than the dataset length");

                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else {
            MyApplication.logMessage("AddressRecyclerAdapter::getSelectedItem() selected Index is less than 0");

        }
        return null;
    }

    public void hideRadioButtons() {

        radioButtonShown = false;
    }

    public void enableCheckable() {

        checkable = true;
    }

}
