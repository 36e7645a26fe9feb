/*
 * Holds one notification from a sender package: its count, pending intent, original and shown
 * text, timestamp and ids. elaborateTypeMessage sorts the sender into call, SMS, mail or other and
 * picks the text to show. The constructors run it, and so does increase when it folds a newer item
 * into this one. getDrawable and getIconResid resolve an icon through successive fallbacks.
 * Equality uses sender and id, while ordering sorts by sender, then by time.
 */
package fenrelia.locker.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.widget.RemoteViews;

import fenrelia.locker.R;
import fenrelia.logger.Log;

import java.text.Collator;

/**
 * One notification entry for a sender package. The shown message and type are derived from the
 * sender and count at construction and again on increase.
 */
public class NotificationItem
		implements Comparable<NotificationItem> {

	/**
	 * Type codes set by elaborateTypeMessage; TYPE_OTHER covers every sender not matched
	 * explicitly.
	 */
	static final int TYPE_CALL = 0;
	static final int TYPE_SMS = 1;
	static final int TYPE_MAIL = 2;
	static final int TYPE_OTHER = 9;

	static final String TAG = "Notification";
	/**
	 * Icon resource id inside the sender's package; 0 until setIcon is called.
	 */
	int icon_resid = 0;
	private int id = Notification.IGNORE_ID;
	int count;
    private Context mContext;
    PendingIntent pendingIntent;
    String sender;
    String key;


    private int type;
    CharSequence message;
    String tag;
    CharSequence originalMessage;
    /**
     * Creation time in ms; compareTo orders items from the same sender by this value.
     */
    long when;
    
    public int getId() {
		return id;
	}

	public void setId(int pId) {
		this.id = pId;
	}

    public NotificationItem setIcon(int resid){
        this.icon_resid = resid;
        return this;
    }

    public NotificationItem setBigContent(RemoteViews remoteViews){
            this.bigContentView = remoteViews;
            return this;
    }

    /**
     * Sets id, tag and key together; until this is called, key and tag stay null and id stays
     * IGNORE_ID.
     */
    public NotificationItem setNotInfo(int id, String tag, String key){
        this.id = id;
        this.tag = tag;
        this.key = key;
        return this;
    }

    /**
     * Adds one to the count and takes the newer item's intent, request id and original text. The
     * message and type are worked out again for the new count and text.
     */
    public NotificationItem increase(NotificationItem newer){
        count++;
        pendingIntent = newer.pendingIntent;
        requestId = newer.requestId;
        originalMessage = newer.originalMessage;
        elaborateTypeMessage();
        Log.d(TAG, "increase: "+sender+" "+count+" "+message );
        return this;
    }

    private int requestId;
    RemoteViews bigContentView;

    /**
     * The Parcelable is cast to PendingIntent, so any other type throws ClassCastException.
     * elaborateTypeMessage comes last because it reads mContext, sender, count and
     * originalMessage.
     */
    public NotificationItem(Context pContext, String sender, CharSequence message, int count,
			Parcelable pendingIntent, int requestId) {
		this.mContext = pContext;
		this.pendingIntent = (PendingIntent) pendingIntent;
		this.sender = sender;
		this.originalMessage = message;
		this.count = count;
		this.requestId = requestId;
        this.when = System.currentTimeMillis();
		elaborateTypeMessage();
	}
	public NotificationItem(Context pContext, String sender, CharSequence message, int count,
			Parcelable pendingIntent) {
		this.mContext = pContext;
		this.pendingIntent = (PendingIntent) pendingIntent;
		this.sender = sender;
		this.originalMessage = message;
		this.count = count;
		this.requestId = Notification.IGNORE_ID;
        this.when = System.currentTimeMillis();
		elaborateTypeMessage();
	}

	public int getRequestId() {
		return this.requestId;
	}
	
	/**
	 * Returns "Unknown" when the package cannot be looked up, since every exception is swallowed.
	 */
	public String getAppLabel(){
		PackageManager lPackageManager = this.mContext.getPackageManager();
		ApplicationInfo lApplicationInfo = null;
		try {
			lApplicationInfo = lPackageManager.getApplicationInfo( this.sender, 0);	
		}
		catch (Exception e) {
			
		}
		return (String) (lApplicationInfo != null ? lPackageManager.getApplicationLabel(lApplicationInfo) : "Unknown");
	}
	
	public String getSender() {
		return this.sender;
	}
	public PendingIntent getPendingIntent() {
		return this.pendingIntent;
	}
	/**
	 * Returns a String copy of the shown message; the constructors always set message, so it is
	 * non-null after construction.
	 */
	public String getMessage() {
		StringBuilder sb = new StringBuilder(this.message.length());
		sb.append(this.message);
		return sb.toString();
	}

	public int getType() {
		return this.type;
	}
	public String getTag() {
		return this.tag;
	}
	
	/**
	 * A null sender becomes "" so that later equals and compareTo calls do not throw. Call senders
	 * always get the missed-calls plural. SMS and mail senders show the original text only when it
	 * is non-empty and count is at most 1. Other senders show any non-empty original text whatever
	 * the count: count 3 with text "x" shows "x".
	 */
	private void elaborateTypeMessage(){
		if(this.sender == null){
			this.sender ="";
		}
		if ((this.sender.equals("com.android.phone"))
				|| (this.sender.equals("com.android.contacts"))){
			this.message = this.mContext.getResources().getQuantityString(R.plurals.missedCalls, this.count, this.count);
			this.type = TYPE_CALL;
		}
		else{
			if((this.sender.equals("com.android.mms")) 
					|| (this.sender.equals("com.mysms.android.sms"))
					|| (this.sender.equals("jp.naver.line.android")) ){
				if(this.originalMessage == null || this.originalMessage.equals("") || this.count > 1) 
					this.message = this.mContext.getResources().getQuantityString(R.plurals.unreadMessages, this.count, this.count);
				else
					this.message = this.originalMessage;
				this.type = TYPE_SMS;
			}
			else{
				if((this.sender.equals("com.google.android.gm")) 
						|| (this.sender.equals("com.android.email"))){
					if(this.originalMessage == null || this.originalMessage.equals("") || this.count > 1) 
						this.message = this.mContext.getResources().getQuantityString(R.plurals.unreadMails, this.count, this.count);
					else
						this.message = this.originalMessage;
					this.type = TYPE_MAIL;
				}
				else{
					if(this.originalMessage == null || this.originalMessage.equals("")) 
						this.message = this.mContext.getResources().getQuantityString(R.plurals.unreadNotifications, this.count, this.count);
						else
							this.message = this.originalMessage;
						this.type = TYPE_OTHER;
				}
			}
		}
		
	}
	/**
	 * Tries three sources in turn: the app icon if requested, then icon_resid from the sender's
	 * own resources, then the built-in icon for the type. If the app is not found, the code still
	 * moves on to the second step. An unset icon_resid of 0 usually fails the lookup and lands on
	 * the built-in icon.
	 */
	public Drawable getDrawable (boolean useAppIcon) {
        Drawable d;
        PackageManager pm = this.mContext.getPackageManager();
        if (useAppIcon) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(this.sender, 0);
                return ai.loadIcon(pm);
            } catch (PackageManager.NameNotFoundException e) { }
        }
        try {	
            Resources res = pm.getResourcesForApplication(this.sender);
            d = res.getDrawable(this.icon_resid);
        }
        catch (Exception e) {
            d = this.mContext.getResources().getDrawable(getIconResid());
        }
		return d;
	}

	/**
	 * For other types, it looks for a local drawable named after the sender. Example:
	 * "com.example.app" becomes "not_com_example_app". getIdentifier returns 0 when there is no
	 * such drawable, which falls through to not_other.
	 */
	private int getIconResid() {
		int icon_resid = 0;
		switch(getType()){
	  	case TYPE_CALL:
	  		icon_resid = R.drawable.not_call;
	    	break;
	  	case TYPE_SMS:
	  		icon_resid = R.drawable.not_message;
	  		break;
	  	case TYPE_MAIL:
	  		icon_resid = R.drawable.not_mail;
	  		break;
	  	default:
	    	try {
	    		icon_resid = this.mContext.getResources()
	    				.getIdentifier("not_"+this.sender.replace(".","_"), "drawable", 
	    						this.mContext.getPackageName());
	    		if(icon_resid >0 )
	    			break;
	    	} catch (Exception exception) {
	    	}
	    	icon_resid = R.drawable.not_other;
	    	break;
		}
		return icon_resid;
	}
	
	/**
	 * Two items are equal when the senders are equal strings and the ids match.
	 */
	@Override
	public boolean equals(Object another){
	     if (another == null) return false;
	     if (this.getClass() != another.getClass()) return false;
	     return this.sender.equals(((NotificationItem)another).sender)
	    		 && this.id == ((NotificationItem)another).id;
	}
	
	/**
	 * Works like getAppLabel, but for any package name and with "(unknown)" as the fallback.
	 */
	public String getApplicationLabel(String packagename){
		PackageManager lPackageManager = this.mContext.getPackageManager();
		ApplicationInfo lApplicationInfo = null;
		try {
			lApplicationInfo = lPackageManager.getApplicationInfo( packagename, 0);	
		}
		catch (Exception e) {
			
		}
		return (String) (lApplicationInfo != null ? lPackageManager.getApplicationLabel(lApplicationInfo) : "(unknown)");
	}

	public long getWhen() {
		return when;
	}
	public void setWhen(long when) {
		this.when = when;
	}
	@Override
	public String toString() {
		return sender+": "+message;
	}

	@Override
	public int compareTo(NotificationItem obj) {
		if (sender.equals(obj.sender)) {
			return Long.compare(this.when, obj.when);
		} else {
			return Collator.getInstance().compare(sender, obj.sender);
		}
	}
	/**
	 * Null until setNotInfo supplies a key.
	 */
	public String getKey() {
		return key;
	}

}
