/*
 * Checks MaterialDialogBuilder inside a Robolectric activity. Before anything is set, the dialog's
 * title and button bar are hidden. Once a title, a text list, an icon list and a negative button
 * are set and the dialog is shown, these parts become visible and the lists hold their items and
 * report clicks by position. The negative button closes the dialog.
 */
package fenrelia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import fenrelia.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialDialogBuilderTest {

	@Test
	public void showsOnlyWhatIsSetAndItsListsAnswerByPosition() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MaterialDialogBuilder builder = new MaterialDialogBuilder(activity);
		// The same decor view is queried before and after show(), so the later checks pass only if
		// the builder fills this one window.
		View decor = builder.getDialog().getWindow().getDecorView();
		assertEquals(View.GONE, decor.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, decor.findViewById(R.id.buttonbar).getVisibility());

		// A one-element array, because the lambda may only capture effectively final locals; -1
		// means no click has arrived yet.
		final int[] clicked = {-1};
		builder.setTitle("Pick one");
		builder.setAdapter(new String[]{"one", "two", "three"}, (parent, view, position, id) -> clicked[0] = position);
		builder.setItemsHeight(56);
		builder.setImageAdapter(new String[]{"with icon"}, new int[]{R.drawable.ic_launcher}, (parent, view, position, id) -> { });
		builder.setNegativeButton();
		builder.show();

		assertEquals(View.VISIBLE, decor.findViewById(R.id.title).getVisibility());
		ViewGroup content = (ViewGroup) decor.findViewById(R.id.content);
		// The content group holds the lists in the order they were set, with the text list at
		// child 0 and the icon list at child 1.
		GridView texts = (GridView) content.getChildAt(0);
		assertEquals(3, texts.getCount());
		assertEquals("two", ((TextView) texts.getAdapter().getView(1, null, texts).findViewById(R.id.text)).getText().toString());
		// A null view is enough here because the listener records only the position; clicking
		// position 2, the third item, must reach it as 2.
		texts.performItemClick(null, 2, 0);
		assertEquals(2, clicked[0]);

		GridView icons = (GridView) content.getChildAt(1);
		View row = icons.getAdapter().getView(0, null, icons);
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertNotNull(icon.getDrawable());

		assertEquals(View.VISIBLE, decor.findViewById(R.id.buttonbar).getVisibility());
		assertTrue(builder.getDialog().isShowing());
		// setNegativeButton() got no listener, yet pressing the button must still dismiss the
		// dialog.
		decor.findViewById(R.id.negativeButton).performClick();
		assertFalse(builder.getDialog().isShowing());
	}
}
