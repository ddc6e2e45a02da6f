/*
 * Shows the items of one ModelConversation as a list, choosing among five shared renderers by the
 * type that ConversationItemType.fromModel derives from each message. The conversation is set with
 * setConversation; until then getCount is zero and getEntry returns null. Before a row is bound,
 * getView links the message to its neighbours so renderers can look at adjacent messages. It then
 * lets the chosen renderer create or recycle the view and bind the message. Clicks from any row
 * are passed on to the observer set with setItemClickObserver.
 */
package com.obrotia.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.BaseListItem;
import com.obrotia.android.app.listitems.conversations.BaseConversationItem;
import com.obrotia.android.app.listitems.conversations.ConversationCreatedLeftItem;
import com.obrotia.android.app.listitems.conversations.ConversationCreatedRightItem;
import com.obrotia.android.app.listitems.conversations.ConversationInviteItem;
import com.obrotia.android.app.listitems.conversations.ConversationMessageLeftItem;
import com.obrotia.android.app.listitems.conversations.ConversationMessageRightItem;
import com.obrotia.android.app.model.ModelConversation;
import com.obrotia.android.app.model.ModelConversationMessage;

public class ConversationAdapter extends BaseAdapter {

    private static final String TAG = "e";
    
    /**
     * One renderer per conversation item type, created once and reused for every row of that type.
     * They are protected, so subclasses can reach them.
     */
    protected ConversationCreatedLeftItem createdLeftItem;
    protected ConversationCreatedRightItem createdRightItem;
    protected ConversationMessageLeftItem messageLeftItem;
    protected ConversationMessageRightItem messageRightItem;
    protected ConversationInviteItem inviteItem;
    
    protected ModelConversation conversation;

    protected Context context;
    
    private OnListItemClickObserver<BaseConversationItem.ConversationItemHolder> itemClickObserver;

    public ConversationAdapter(Context context) {
        this.context = context;
        createdLeftItem = new ConversationCreatedLeftItem();
        createdRightItem = new ConversationCreatedRightItem();
        inviteItem = new ConversationInviteItem();
        messageRightItem = new ConversationMessageRightItem();
        messageLeftItem = new ConversationMessageLeftItem();
    }

    public void setConversation(ModelConversation conversation) {
        this.conversation = conversation;
    }

    public void setItemClickObserver(OnListItemClickObserver<BaseConversationItem.ConversationItemHolder> observer) {
        itemClickObserver = observer;
    }

    @Override
    public int getCount() {
        if (conversation == null) {
            return 0;
        }
        return conversation.getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the message timestamps rather than positions, so each id follows its message
        // and not its place in the list.
        return getEntry(position).getTimestamp();
    }

    public ModelConversationMessage getEntry(int pos) {
        if (conversation == null) {
            return null;
        }
        return conversation.getItem(pos);
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same fromModel mapping as getView, so the view type reported for recycling
        // matches the renderer that draws the row. getViewTypeCount counts every
        // ConversationItemType value, which keeps each ordinal in range.
        return BaseConversationItem.ConversationItemType.fromModel(getEntry(position)).ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return BaseConversationItem.ConversationItemType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelConversationMessage message = getEntry(position);
        
        // Necessary so that the conversation items can know 
        // previous and next messages
        message.setNext(getEntry(position + 1));
        message.setPrevious(getEntry(position - 1));
        
        BaseListItem item = null;
        
        // Depending on the type of the message, choose the appropriate View
        switch (BaseConversationItem.ConversationItemType.fromModel(message)) {
        case CREATED_LEFT:
            item = createdLeftItem;
            break;
        case CREATED_RIGHT:
            item = createdRightItem;
            break;
        case INVITE:
            item = inviteItem;
            break;
        case MESSAGE_LEFT:
            item = messageLeftItem;
            break;
        case MESSAGE_RIGHT:
            item = messageRightItem;
            break;
        }
        // The renderer gets convertView so that a recycled row of the same type can be reused.
        // bindModel then fills the view that createView returned.
        View view = item.createView(context, convertView, parent, message);
        item.bindModel(context, view, message);
       
        // Bind listener
        item.setListener(new OnListItemClickObserver<BaseConversationItem.ConversationItemHolder>() {
            @Override
            public void onItemClick(BaseConversationItem.ConversationItemHolder holder) {
                // The click is forwarded through the observer's dispatchItemClick. A new
                // forwarding listener is set on the shared renderer each time any row is drawn.
                itemClickObserver.dispatchItemClick(holder);
            }

        });

        return view;
    }
}
