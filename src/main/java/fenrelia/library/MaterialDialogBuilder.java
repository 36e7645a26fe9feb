/*
 * Wraps one Dialog that shows the dialog_simple_material layout and fills its parts on request.
 * The constructor picks a platform theme and background by API level and sets the layout, so every
 * later method can find the title, message, content container and buttons by id in the window's
 * decor view. Text and button setters fill a view and switch it to VISIBLE; for buttons the button
 * bar is switched on too. List setters append a GridView to the content container, with a height
 * computed from the item count at call time. So setItemsHeight must come before
 * setAdapter(BaseAdapter, ...) or setImageAdapter.
 */
package fenrelia.library;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import fenrelia.locker.R;

public class MaterialDialogBuilder {
    Context mContext;
    Dialog dialog;
    /**
     * Row height in dp used by the BaseAdapter and image adapter lists; it stays 0 until
     * setItemsHeight is called, which makes those grids only as tall as their padding.
     */
    int itemsHeight;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public MaterialDialogBuilder(Context context) {
        mContext = context;
        // Lollipop and later take the Material light dialog theme, Honeycomb up to Lollipop the
        // Holo light one, and anything older the light panel style.
        if (tool.atLeast(Build.VERSION_CODES.LOLLIPOP))
            dialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        else if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
            dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            // Within the Holo branch, only ICE_CREAM_SANDWICH and later lighten the dim behind the
            // dialog to 0.2.
            if (tool.atLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
                dialog.getWindow().setDimAmount(0.2f);
        } else
            dialog = new Dialog(context, android.R.style.Theme_Light_Panel);

        // Every level before Lollipop gets the mtrl_dialog_bg drawable on the decor view in place
        // of the theme's own background.
        if (!tool.atLeast(Build.VERSION_CODES.LOLLIPOP))
            dialog.getWindow().getDecorView().setBackgroundResource(R.drawable.mtrl_dialog_bg);

        // The layout must be set here, since every setter looks up its views in the decor view and
        // would get null before this.
        dialog.setContentView(R.layout.dialog_simple_material);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setTitle(String text) {
        ((TextView) dialog.getWindow().getDecorView().findViewById(R.id.title)).setText(text);
        // The title is switched to VISIBLE here, so a set title shows whatever visibility the
        // layout gives it.
        dialog.getWindow().getDecorView().findViewById(R.id.title).setVisibility(View.VISIBLE);
    }


    public void setTitle(int resId) {
        setTitle(dialog.getContext().getString(resId));
    }

    public TextView getMessage(){
        // Gives callers the message view itself, for changes the setters don't cover.
        return (TextView) dialog.getWindow().getDecorView().findViewById(R.id.message);
    }

    public void setMessage(String message) {

        ((TextView) dialog.getWindow().getDecorView().findViewById(R.id.message)).setText(message);
        dialog.getWindow().getDecorView().findViewById(R.id.message).setVisibility(View.VISIBLE);
    }

    /**
     * Takes Spanned so styled text keeps its spans in the message view.
     */
    public void setMessage(Spanned message) {

        ((TextView) dialog.getWindow().getDecorView().findViewById(R.id.message)).setText(message);
        dialog.getWindow().getDecorView().findViewById(R.id.message).setVisibility(View.VISIBLE);
    }

    public void setContent(View content) {
        ViewGroup container = (ViewGroup) dialog.getWindow().getDecorView().findViewById(R.id.content);
        // Clearing first makes this replace anything earlier setContent or setAdapter calls put in
        // the container, while the adapter setters only append.
        container.removeAllViews();
        container.addView(content);
    }

    public void setAdapter(BaseAdapter adapter, AdapterView.OnItemClickListener onItemClickListener) {
        // Same as the three-argument form with no long-click listener.
        setAdapter(adapter, onItemClickListener, null);
    }

    public void setItemsHeight(int height) {
        itemsHeight=height;
    }

    /**
     * Height is fixed as padding plus one itemsHeight row per item: with 5 items and itemsHeight
     * 56 it is dpToPx(16) + 5 × dpToPx(56) pixels. Calling it again appends a second grid below
     * the first.
     */
    public void setAdapter(BaseAdapter adapter, AdapterView.OnItemClickListener onItemClickListener, AdapterView.OnItemLongClickListener onItemLongClickListener) {
        ViewGroup container = (ViewGroup) dialog.getWindow().getDecorView().findViewById(R.id.content);
        GridView gv = new GridView(dialog.getContext());
        gv.setPadding(0, 0, 0, tool.dpToPx(16));
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(onItemClickListener);
        gv.setOnItemLongClickListener(onItemLongClickListener);

        // Top padding is 0, so this is just the 16 dp bottom padding set above.
        int verticalpadding=gv.getPaddingBottom()+gv.getPaddingTop();
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, verticalpadding+gv.getCount() * tool.dpToPx(itemsHeight)));
        gv.setFocusable(false);
        container.addView(gv);
        // Before Lollipop the grid gets the list_selected_light drawable as its selector.
        if (!tool.atLeast(Build.VERSION_CODES.LOLLIPOP)){
            gv.setSelector(R.drawable.list_selected_light);}

    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
        dialog.setOnDismissListener(onDismissListener);
    }
    /**
     * Builds a text-only list whose rows are inflated from list_item_onlytext, with each string
     * put in the row's R.id.text view. Rows are counted at a fixed 48 dp rather than itemsHeight,
     * so setItemsHeight has no effect here.
     */
    public void setAdapter(String[] items, AdapterView.OnItemClickListener onItemClickListener) {
        ViewGroup container = (ViewGroup) dialog.getWindow().getDecorView().findViewById(R.id.content);
        GridView gv = new GridView(dialog.getContext());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                dialog.getContext(), R.layout.list_item_onlytext, R.id.text, items);
        gv.setAdapter(arrayAdapter);
        // Padding is set before the height is computed, so verticalpadding below includes the 16
        // dp.
        gv.setPadding(0, 0, 0, tool.dpToPx(16));
        gv.setOnItemClickListener(onItemClickListener);

        int verticalpadding=gv.getPaddingBottom()+gv.getPaddingTop();
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, verticalpadding+gv.getCount() *
                tool.dpToPx(48)));
        gv.setFocusable(false);
        container.addView(gv);
        if (!tool.atLeast(Build.VERSION_CODES.LOLLIPOP))
        gv.setSelector(R.drawable.list_selected_light);

    }

    /**
     * Uses list_item_iconandtext as the row layout.
     */
    public void setImageAdapter(String[] items, int[] images, AdapterView.OnItemClickListener onItemClickListener) {
        setImageAdapter(items, images, R.layout.list_item_iconandtext, onItemClickListener);
    }

    /**
     * items and images are read at the same position, so images needs at least as many entries as
     * items. The row count comes from items.length, and each row is itemsHeight dp high.
     */
    public void setImageAdapter(String[] items, int[] images,
                                int layoutid, AdapterView.OnItemClickListener onItemClickListener) {
        ViewGroup container = (ViewGroup) dialog.getWindow().getDecorView().findViewById(R.id.content);
        GridView gv = new GridView(dialog.getContext());
        gv.setAdapter(new imageTextAdapter(items, images, layoutid));
        gv.setOnItemClickListener(onItemClickListener);
        gv.setPadding(0, 0, 0, tool.dpToPx(16));
        int verticalpadding=gv.getPaddingBottom()+gv.getPaddingTop();
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, verticalpadding+gv.getCount() *
                tool.dpToPx(itemsHeight)));
        gv.setFocusable(false);
        container.addView(gv);
        if (!tool.atLeast(Build.VERSION_CODES.LOLLIPOP))
        gv.setSelector(R.drawable.list_selected_light);
    }



    /**
     * Shows the button bar as well as the button, so any single button setter is enough to make
     * the bar appear.
     */
    public void setPositiveButton(String text, View.OnClickListener onClickListener) {
        TextView positivebutton = (TextView) dialog.getWindow().getDecorView().findViewById(R.id.positiveButton);
        positivebutton.setOnClickListener(onClickListener);
        positivebutton.setText(text);
        positivebutton.setVisibility(View.VISIBLE);
        (dialog.getWindow().getDecorView().findViewById(R.id.buttonbar)).setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String text, View.OnClickListener onClickListener) {
        TextView negativebutton = (TextView) dialog.getWindow().getDecorView().findViewById(R.id.negativeButton);
        negativebutton.setOnClickListener(onClickListener);
        negativebutton.setText(text);
        negativebutton.setVisibility(View.VISIBLE);
        (dialog.getWindow().getDecorView().findViewById(R.id.buttonbar)).setVisibility(View.VISIBLE);
    }

    /**
     * Default cancel button: labelled with the platform's cancel string, and it dismisses the
     * dialog when tapped.
     */
    public void setNegativeButton() {
        TextView negativebutton = (TextView) dialog.getWindow().getDecorView().findViewById(R.id.negativeButton);
        negativebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        negativebutton.setText(android.R.string.cancel);
        negativebutton.setVisibility(View.VISIBLE);
        (dialog.getWindow().getDecorView().findViewById(R.id.buttonbar)).setVisibility(View.VISIBLE);
    }

    public void setNeutralButton(String text, View.OnClickListener onClickListener) {
        TextView neutralbutton = (TextView) dialog.getWindow().getDecorView().findViewById(R.id.neutralButton);
        neutralbutton.setOnClickListener(onClickListener);
        neutralbutton.setText(text);
        neutralbutton.setVisibility(View.VISIBLE);
        (dialog.getWindow().getDecorView().findViewById(R.id.buttonbar)).setVisibility(View.VISIBLE);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Exposes the wrapped Dialog for settings this builder has no method for.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Resolves the string through the constructor's context, then takes the String path.
     */
    public void setMessage(int resId) {
        setMessage(mContext.getString(resId));

    }

    public void setPositiveButton(int resId, View.OnClickListener onClickListener) {
        setPositiveButton(mContext.getString(resId), onClickListener);

    }

    public void setNeutralButton(int resId, View.OnClickListener onClickListener) {
        setNeutralButton(mContext.getString(resId), onClickListener);

    }


    /**
     * Adapter for setImageAdapter rows; as an inner class it inflates through the enclosing
     * dialog's layout inflater.
     */
    class imageTextAdapter extends BaseAdapter {
        String[] items;
        int[] images;
        int layoutid;

        public imageTextAdapter(String[] items, int[] images, int layoutid) {
            this.items = items;
            this.images = images;
            this.layoutid = layoutid;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            // No item objects are kept, so click listeners have to work from the position they
            // receive.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is offered; the icon is made visible once here,
            // and a recycled row keeps that state.
            if (convertView == null) {
                LayoutInflater inflater = dialog.getLayoutInflater();
                convertView = inflater.inflate(layoutid, null);
                convertView.findViewById(R.id.icon).setVisibility(View.VISIBLE);

            }
            ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(images[position]);
            ((TextView) convertView.findViewById(R.id.text)).setText(items[position]);

            return convertView;
        }
    }
}
