/*
 * Shows the time, an am/pm marker and the date in a FrameLayout that inflates R.layout.clock.
 * init() sizes and places the views and calls set(), which reads the clock format, fonts, color,
 * shadow and date background from Pref. Only after that does it call refresh(), which formats the
 * current time into the three views. refresh() needs set() first, because it formats with the
 * locale, hourformat and fonts that set() stores. While the view is attached, a receiver
 * registered for ACTION_TIME_TICK calls refresh() each minute. The fonts are static, so all
 * instances share them.
 */
package fenrelia.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenrelia.library.tool;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Clock extends FrameLayout
{
    /**
     * Hour, minute and date typefaces shared by every Clock; set() loads them from Pref when none
     * is cached, and again while changed is true.
     */
    static Typeface fontH;
    static Typeface fontM;
    static Typeface fontD;
    TextView htext;
    TextView atext;
    TextView dtext;
    boolean developermode;
    /**
     * When true, the next set() reloads the fonts from Pref; set() clears it after applying.
     */
    static boolean changed=false;

    private static final String TAG = "Clock";
    public static final String KEY_MARGINTOP = "datemargintop";
    String hourformat = "hh:mm";
    Locale locale;

    public Clock(Context context)
    {
        super(context);
        init();
    }

    public Clock(Context context, AttributeSet attr)
    {
        super(context, attr);

        init();
        // Returning false leaves the long press unconsumed.
        htext.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
    }



  
    @SuppressWarnings("deprecation")
    public void init()
    {
    	developermode = false;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout widget = (LinearLayout) inflater.inflate(R.layout.clock, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        widget.setLayoutParams(lp);
        addView(widget);    
        htext = (TextView) widget.findViewById(R.id.hour);
        atext = (TextView) widget.findViewById(R.id.ampm);
        dtext = (TextView) widget.findViewById(R.id.date);

        /* top margin of the date, scaled up on bigger screens */
        int topmargin= Pref.getInt(getContext(), KEY_MARGINTOP,0);
        // A stored margin of 10 becomes 40 where R.integer.inches is above 10, 20 where it is 8 to
        // 10, and stays 10 otherwise.
        LinearLayout.LayoutParams vlp= (LinearLayout.LayoutParams) dtext.getLayoutParams();
        vlp.topMargin=topmargin;
        if (getResources().getInteger(R.integer.inches)>10){
            vlp.topMargin=topmargin*4;
        }else if(getResources().getInteger(R.integer.inches)>7){
            vlp.topMargin=topmargin*2;
        }
        dtext.setLayoutParams(vlp);

        // Large screens get a 72 dp hour and 16 dp date and am/pm text.
        if (getResources().getBoolean(R.bool.is_large_screen)){

                htext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 72);
                dtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                atext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        set();
        refresh();
    }
 
    
    @Override
    protected void onAttachedToWindow()
    {
    	Log.d(TAG, "onAttachedToWindow");
	    super.onAttachedToWindow();

        // refresh the clock every minute
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // Registered on attach and unregistered on detach. The two must stay paired, since
        // unregistering a receiver that isn't registered throws.
        getContext().registerReceiver(dReceiver, intentFilter);

    }

	@Override
    public void onDetachedFromWindow()
    {
		Log.d(TAG, "onDetachedToWindow");
		getContext().unregisterReceiver(dReceiver);
		super.onDetachedFromWindow();
    }
 
	
	@SuppressWarnings("deprecation")
	public int set()
	{
			boolean b24 = DateFormat.is24HourFormat(getContext());
			// Gives -1 when unset, and the default branch then uses the device locale and its
			// 24-hour setting. 1 forces the 12-hour US format and 2 the 24-hour Italian format.
			int mode = Pref.getInt(getContext(), "ClockFormat", -1);
			
			switch (mode)
	        {
	        default:
	        {
	        	locale = Locale.getDefault();
	        	break;
	        }
	        case 1:
	        {
	        	b24 = false;
	        	locale = Locale.US;
	        	break;
	        }
	        case 2:
	        {
	        	b24 = true;
	        	locale = Locale.ITALY;
	        	break;
	        }
	        
	        }
			
			// At 22:09 this gives "22:09" in 24-hour mode and, in the US locale, "10:09 PM"
			// otherwise; refresh() later splits the letters off to atext.
			if (b24)
				hourformat = "HH:mm";
				
			else 
				hourformat = "h:mm a";

		// Fonts reload when none is cached or changed is set; if a load throws, the fonts already
		// assigned stay as they are.
		if (fontH == null || changed)
        {
            try{
            fontH = tool.getFontFromFile(getContext(), Pref.KEY_CLOCKFONTH);
            fontM = tool.getFontFromFile(getContext(), Pref.KEY_CLOCKFONTM);
            fontD = tool.getFontFromFile(getContext(), Pref.KEY_CLOCKFONTD);
            } catch (Exception e) {
					e.fillInStackTrace();
			}
        }
		
		// With no hour font, and outside the layout editor, default font choices and a shadow are
		// written to Pref, and set() runs again to load them. In the editor this step is skipped.
		if (fontH == null && !isInEditMode())
		{
			tool.setFont(getContext(), Pref.KEY_CLOCKFONTH, getResources().getAssets(), "robotolight.ttf");
			tool.setFont(getContext(), Pref.KEY_CLOCKFONTM, getResources().getAssets(), "robotolight.ttf");
			tool.setFont(getContext(), Pref.KEY_CLOCKFONTD, getResources().getAssets(), "roboto.ttf");
			
			Pref.set(getContext(), Pref.KEY_CLOCKSHADOW, "2/0/1/#33000000");
		
			return set();
		}
		else
		{
			// The date and am/pm fall back to the hour font.
			if (fontD == null)
				fontD = fontH;
			
			atext.setTypeface(fontD);
			dtext.setTypeface(fontD);
			
			// Without a separate minutes font the whole hour text uses fontH; otherwise refresh()
			// applies both fonts as spans.
			if (fontM == null)
				htext.setTypeface(fontH);
			
			int clockcolor = Pref.get(getContext(), Pref.KEY_CLOCKCOLOR, Color.WHITE);
			htext.setTextColor(clockcolor);
			atext.setTextColor(clockcolor);
			dtext.setTextColor(clockcolor);

			// The shadow is stored as radius/x/y/color: "2/0/1/#33000000" gives a 2 dp radius
			// capped at 25 px, no x offset, a 1 dp y offset and a translucent black. A malformed
			// value throws inside the try and leaves the shadows unchanged.
			String[] shadows = Pref.get(getContext(), Pref.KEY_CLOCKSHADOW, "1/0/0/#ff000000").split("/");
			
			try
			{
				float radius = Float.parseFloat(shadows[0]);
				int radiusPx = Math.min(tool.dpToPx(radius), 25);
	
				int xoffset = tool.dpToPx(Integer.parseInt(shadows[1]));
				int yoffset = tool.dpToPx(Integer.parseInt(shadows[2]));
				int shadcolor = Color.parseColor(shadows[3]);

				htext.setShadowLayer(radiusPx, xoffset, yoffset, shadcolor);
				atext.setShadowLayer(radiusPx, xoffset, yoffset, shadcolor);
				dtext.setShadowLayer(radiusPx, xoffset, yoffset, shadcolor);
			} catch (Exception e) {}

			boolean datebackground =
					Pref.getBoolean(getContext(), Pref.KEY_DATEBACKGROUND, false);

			if (datebackground){
			// The date has no colors of its own (no background, the clock's color), so the check
			// below gives it a translucent black background and white text.
			int date_bg=Color.TRANSPARENT;
            int date_color=clockcolor;
            if(date_bg==0 && date_color == clockcolor){
                date_bg=0x88000000;
                date_color=Color.WHITE;
            }
            dtext.setBackgroundColor(date_bg);
            dtext.setTextColor(date_color);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(dtext.getLayoutParams());
            // On large screens the date spans 80% of the screen width, 864 px on a 1080 px screen;
            // elsewhere it fills the row.
            if (getResources().getBoolean(R.bool.is_large_screen))
                linearLayoutParams.width = (int)(tool.getScreenWidthPixel(getContext())*0.8);
            else
                linearLayoutParams.width = LayoutParams.MATCH_PARENT;
            dtext.setLayoutParams(linearLayoutParams);
            }
			
			// Clearing the flag makes later set() calls reuse the cached fonts.
			changed = false;
			
			return 0;
		}
	}
 
    public void refresh()
    {
        
        Calendar calendar = Calendar.getInstance();
        if(developermode)
            calendar.set(2016, Calendar.MARCH, 28, 10, 9);

        // The platform short time pattern is used only if hourformat is null; the long date
        // pattern feeds the date line below.
        java.text.DateFormat formatter = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, locale);
        String hourpattern = ((SimpleDateFormat) formatter).toPattern();

        java.text.DateFormat dateFormatter = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, Locale.getDefault());
        String datepattern = ((SimpleDateFormat) dateFormatter).toPattern();

       
        
        SimpleDateFormat simpleformatter;
        if(hourformat != null)
        	simpleformatter = new SimpleDateFormat(hourformat, locale);
        else
        	simpleformatter = new SimpleDateFormat(hourpattern, locale);
        String hours = simpleformatter.format(calendar.getTime());
  
        // Turns dot separators into colons, so "10.09" becomes "10:09".
        hours = hours.replaceAll("[.]", ":");
        

        // atext keeps only ASCII letters: "10:09 PM" gives "PM", and a 24-hour time gives an empty
        // string.
        atext.setText(hours.replaceAll("[^A-Za-z]", ""));

        try
        {
            // Keeps ASCII, Devanagari, Arabic-Indic and Extended Arabic-Indic digits plus colons,
            // which strips the am/pm marker and spaces: "10:09 PM" becomes "10:09".
            hours = hours.replaceAll("[^\u0966-\u096f\u06f0-\u06f9\u0660-\u06690-9:]", "");
            
        } catch (Exception e) {
        	hours = hours.replaceAll("[A-Za-z]","");
        }
        if (fontM != null)
        {
        	Spannable spannable = new SpannableString(hours);

        	// For "10:09" the colon is at 2, so "10" is drawn in fontH and ":09" in fontM. With no
        	// colon the index is 0 and the whole text takes fontM.
        	int colonIndex = Math.max(hours.indexOf(":"), 0);
            spannable.setSpan(new CustomTypefaceSpan("sans", fontH), 0, colonIndex, 	
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	spannable.setSpan(new CustomTypefaceSpan("sans", fontM), colonIndex, spannable.length(), 
        							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        	htext.setText(spannable);
        }
        else
        	htext.setText(hours);
        
    	// Puts the short weekday in front of the part of the locale's long date pattern before its
    	// first comma. A pattern such as "MMMM d, y" gives "EE MMMM d", shown uppercased like "MON
    	// MARCH 28".
    	SimpleDateFormat dateFormat =  new SimpleDateFormat("EE " + datepattern.split(",")[0]);
        String creationdate = dateFormat.format(calendar.getTime());
        dtext.setText(creationdate.toUpperCase(Locale.getDefault()));
    }
    
    /**
     * Span that sets a given Typeface on the paint for both measuring and drawing, so the measured
     * width matches the drawn glyphs.
     */
    public class CustomTypefaceSpan extends TypefaceSpan {
        private final Typeface newType;

        public CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            newType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint, newType);
        }

        private void applyCustomTypeFace(Paint paint, Typeface tf) {
            Typeface old = paint.getTypeface();
            int oldStyle = (old == null) ? 0 : old.getStyle();

            // Styles the previous typeface had that tf lacks are faked. An old BOLD_ITALIC (3)
            // with a NORMAL tf (0) gives 3, so fake bold and a -0.25 skew are both applied.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }
    
    /**
     * Calls refresh() on each tick it receives.
     */
    BroadcastReceiver dReceiver = new BroadcastReceiver() {           
        @Override
        public void onReceive(Context context, Intent intent) {
        refresh();
    
        }
    };
    
}
