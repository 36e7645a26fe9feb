/*
 * Keeps the notifications behind a pager in a sorted list, plus a parallel list of senders that
 * each hold the ids of their notifications. add appends the item, records its id under its sender
 * (creating the entry when the sender is new), and then re-sorts both lists. remove reverses this.
 * instantiateItem builds one NotificationDetail page per notification position. Because
 * getItemPosition returns POSITION_NONE, each notifyDataSetChanged makes the pager recreate its
 * pages, and the override also refreshes the attached SenderPageIndicator.
 */
package fenrelia.locker.powersaver.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenrelia.locker.notification.NotificationItem;
import fenrelia.logger.Log;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class NotificationAdapter extends PagerAdapter {

    private static final String TAG = "NotificationAdapter";
    private final LayoutInflater mLayoutInflater;
    @Nullable
    private NotificationDetail.NotificationListener mNotificationListener;
    @Nullable
    private SenderPageIndicator mSenderPageIndicator;
    private final Context mContext;
    /**
     * Positions in this list are pager positions. It is re-sorted by NotificationItem's natural
     * order after every add.
     */
    private LinkedList<NotificationItem> notificationList;

    /**
     * One entry per distinct sender string; ids collects the ids of every notification from that
     * sender that is still listed.
     */
    public class SenderInfo implements Comparable<SenderInfo> {
        final ArrayList<Integer> ids = new ArrayList<>();
        final String sender;
        final Drawable icon;

        public SenderInfo(String sender, Drawable icon, int id) {
            this.sender = sender;
            this.icon = icon;
            ids.add(id);
        }

        @Override
        public int compareTo(SenderInfo another) {
            // The collator uses the default locale, so sender order follows the device language's
            // alphabetical rules rather than raw character codes.
            Collator collator = Collator.getInstance();
            return collator.compare(sender, another.sender);
        }

        public int getCount(){
            return ids.size();
        }
    }

    /**
     * Kept in sender-name order after every add; an index into this list is the sender position
     * reported by getSenderPositionByNotificationPosition.
     */
    private final LinkedList<SenderInfo> senderList;

    public NotificationAdapter(Context pContext){
        notificationList = new LinkedList<>();
        senderList = new LinkedList<>();
        mContext = pContext;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Both lists are sorted after each add, so adding senders "b" then "a" leaves the senders as
     * [a, b], and every position previously handed out may shift.
     */
    public void add(NotificationItem notificationItem) {
        notificationList.add(notificationItem);
        addSender(notificationItem);
        sortNotificationList();
    }

    @SuppressLint("NewApi")
    private void addSender(NotificationItem n) {
        // Senders match by string equality. Only the first notification of a sender supplies the
        // icon; later ones just append their id.
        SenderInfo senderInfo = getSenderInfoByPackage(n.getSender());
        if (senderInfo == null) {
            senderInfo = new SenderInfo(n.getSender(),
                    n.getDrawable(false), n.getId());
            senderList.add(senderInfo);

        } else {
            senderInfo.ids.add(n.getId());
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((NotificationPager) container).removeView((View) object);
    }

    /**
     * Removes a notification from the pager adapter, both from the list of notifications and from the
     * list of senders
     *
     * @return true if the notification was removed from both lists
     */
    public boolean remove(final NotificationItem pNotification) {
        Log.d(TAG, "Remove notification (" + pNotification + ")...");
        boolean removedFromList = notificationList.remove(pNotification);
        boolean removedFromSenders = false;

        // Only the first matching sender entry is touched, and the loop breaks right after
        // changing senderList, so the for-each iterator never advances over the modified list.
        for (SenderInfo s : senderList) {
            if (s.sender.equals(pNotification.getSender())) {
                // The Integer cast makes the list remove the id by value, not by index. An entry
                // holding a single id is dropped whole, without checking that the id matches.
                if (s.ids.size() > 1) {
                    // fare solo una remove
                    s.ids.remove((Integer) pNotification.getId());
                } else {
                    // Rimuoviamo tutto
                    senderList.remove(s);
                }
                removedFromSenders = true;
                break;
            }
        }

        if (removedFromList && removedFromSenders) {
            Log.d(TAG, "Remove notification: success");
        } else {
            Log.d(TAG, "Remove notification: error");
        }

        // False if the item was not in the notification list or its sender had no entry; in either
        // case any part that was found has still been removed.
        return removedFromList && removedFromSenders;
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the pager to treat every page as gone on each data change, so pages always
        // reflect the re-sorted list.
        return POSITION_NONE;
    }

    public LinkedList<NotificationItem> getNotificationList() {
        return notificationList;
    }

    public int getNotificationPositionById(int id) {
        // Linear scan; -1 when no notification has this id.
        for (int p = 0; p < notificationList.size(); p++) {
            NotificationItem i = notificationList.get(p);
            if (i.getId() == id) {
                return p;
            }
        }
        return -1;
    }

    public int getNotificationPositionBySenderName(String sender) {
        // Because the list is sorted, this returns the first page of the sender in sorted order,
        // or -1 if none.
        for (int p = 0; p < notificationList.size(); p++) {
            NotificationItem i = notificationList.get(p);
            if (sender.equals(i.getSender())) {
                return p;
            }
        }
        return -1;
    }

    @Nullable
    public NotificationItem getNotificationBySenderName(@NonNull String sender) {
        for (NotificationItem item : notificationList) {
            if (sender.equals(item.getSender())) {
                return item;
            }
        }
        return null;
    }

    private SenderInfo getSenderInfoByPackage(String sender) {
        for (SenderInfo i : senderList) {
            if (sender.equals(i.sender)) {
                return i;
            }
        }
        return null;
    }

    public int getSenderPositionByNotificationPosition(int notificationPosition) {
        // Throws IndexOutOfBoundsException for a position outside the list; returns -1 if the
        // sender has no entry.
        NotificationItem n = notificationList.get(notificationPosition);
        return getSenderPositionBySenderName(n.getSender());
    }

    private int getSenderPositionBySenderName(String sender) {
        for (int p = 0; p < senderList.size(); p++) {
            SenderInfo i = senderList.get(p);
            if (i.sender.equals(sender)) {
                return p;
            }
        }
        return -1;
    }

    public LinkedList<SenderInfo> getSenders() {
        return senderList;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        Log.d(TAG, "Instanzio posizione " + position +
                " " + notificationList.get(position));
        NotificationItem n = notificationList.get(position);
        NotificationDetail view = new NotificationDetail(mContext);
        view.setNotification(n);
        view.setNotificationListener(mNotificationListener);
        view.setTag(position);
        collection.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * True when there are no senders or every sender entry has an empty id list.
     */
    public boolean noSenderToDisplay() {
        for (SenderInfo i : senderList) {
            if (!i.ids.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the sender indicator in step with the pages on every data change.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mSenderPageIndicator != null) {
            mSenderPageIndicator.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list as given, without re-sorting it and without rebuilding senderList.
     */
    public void setNotificationList(LinkedList<NotificationItem> notificationList) {
        this.notificationList = notificationList;
    }

    public void setNotificationListener(NotificationDetail.NotificationListener pNotificationListener) {
        mNotificationListener = pNotificationListener;
    }


    public void setSenderPageIndicator(SenderPageIndicator senderPageIndicator) {
        this.mSenderPageIndicator = senderPageIndicator;
    }

    private void sortNotificationList() {
        Collections.sort(notificationList);
        Collections.sort(senderList);
    }

    /**
     * Removes the first notification of the given sender with the given id (any id for -1)
     */
    public void remove(String sender, int id) {
        for (NotificationItem n : notificationList) {
            if (sender.equals(n.getSender()) && (id == -1 || n.getId() == id)) {
                remove(n);
                return;
            }
        }
    }
}
