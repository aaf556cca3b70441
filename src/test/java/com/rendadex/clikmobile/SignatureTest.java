/*
 * Exercises the signature screens end to end on a logged-in job. The first test adds a named
 * signature from the list, draws on the pad and saves. It then checks the stored PNG bytes and the
 * instance row that links the signature to the job and its owner. Next it hands the pad's result
 * back to the list, renames the row and deletes it through its long-press menu. The second test
 * signs twice as the logged-in engineer and expects one signature and one instance, shown in the
 * engineer's own image view. Native graphics mode lets the pad render real bitmaps.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.models.TJob;
import com.zalvodex.models.TSignature;
import com.zalvodex.models.TSignatureInstance;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** J21: a signature drawn, saved as a PNG with its instance on the job, listed, renamed and deleted. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureTest extends AppTestBase {

    private static void answer(String text) {
        // Puts the text into the latest dialog's text view and presses its positive button, which
        // is how the name and rename prompts are answered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    private static void draw(View pad) {
        // All events share one down time, so the pad treats them as a single gesture. Event times
        // step with x, so the moves run from t+50 to t+300 and the up at t+400 comes last.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        // This gives eleven moves, at x = 50, 75, …, 300, with y = 60 + x/5 rising from 70 to 120.
        // The stroke therefore ends exactly where the ACTION_UP is placed, at (300, 120).
        for (int x = 50; x <= 300; x += 25) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 60 + x / 5f, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 300, 120, 0));
    }

    @Test
    public void aDrawnSignatureIsSavedListedRenamedAndDeleted() throws Exception {
        JobWorkFixture.logIn(context);
        TJob job = JobWorkFixture.job5001(context, server);
        // JobDetailFragment.openSignatures
        SignatureListActivity list = launch(SignatureListActivity.class, new Intent(context, SignatureListActivity.class).putExtra("JOB_ID", job.getID()));
        list.findViewById(R.id.addSignatureButton).performClick();
        Intent sign = shadowOf(list).getNextStartedActivity();
        // The list receives the local row id under JOB_ID but passes the job's server id 5001 to
        // the pad.
        assertEquals(5001, sign.getIntExtra("JOB_ID", -1));

        SignatureActivity pad = launch(SignatureActivity.class, sign);
        // A named signature first asks for the signer's name. The pad's title then shows that name
        // followed by 's Signature.
        answer("Jane Cole");
        assertEquals("Jane Cole's Signature", pad.getTitle().toString());
        draw(pad.findViewById(R.id.sigView));
        shadowOf(pad).clickMenuItem(R.id.action_save);
        assertTrue(waitFor(pad::isFinishing));

        TSignature saved = TSignature.getREDao(context).queryForEq("ForeignID", 5001).get(0);
        assertEquals("Jane Cole", saved.getSignatureName());
        // Every PNG file starts with the bytes 0x89 'P' 'N' 'G', so this confirms the drawing was
        // stored PNG-encoded.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(saved.getSignatureData(), 4));
        TSignatureInstance instance = TSignatureInstance.getREDao(context).queryForEq("ForeignID", 5001).get(0);
        // The instance refers to its signature by server id. It records owner 1042, the contact id
        // that WizardTest expects for this same login.
        assertEquals(saved.getServerID(), instance.getSignatureID());
        assertEquals(1042, instance.getOwnerID());

        // Results do not pass between activities that were built separately, so the pad's result
        // code and intent are handed to the list here.
        shadowOf(list).receiveResult(sign, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        LinearLayout others = list.findViewById(R.id.otherSigsLayout);
        assertTrue(waitFor(() -> others.getChildCount() == 1));
        LinearLayout row = (LinearLayout) others.getChildAt(0);

        row.getChildAt(1).performLongClick();
        // On the row's long-press menu, item 2 renames the signature and item 0 (used below)
        // deletes it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        answer("Jane Cole-Smith");
        assertEquals("Jane Cole-Smith", TSignature.getREDao(context).queryForId(saved.getID()).getSignatureName());
        // The row label is rebuilt from the new name, ending in lower-case 's signature: rather
        // than the pad's title form.
        assertEquals("Jane Cole-Smith's signature: ", ((TextView) row.getChildAt(0)).getText().toString());

        row.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A single delete removes the row, the signature and its instance together.
        assertEquals(0, others.getChildCount());
        assertEquals(0, TSignature.getREDao(context).countOf());
        assertEquals(0, TSignatureInstance.getREDao(context).countOf());
    }

    @Test
    public void theEngineersOwnSignatureSkipsTheNameAndIsReusedWhenSignedAgain() throws Exception {
        JobWorkFixture.logIn(context);
        TJob job = JobWorkFixture.job5001(context, server);
        SignatureListActivity list = launch(SignatureListActivity.class, new Intent(context, SignatureListActivity.class).putExtra("JOB_ID", job.getID()));
        // The second round must reuse the existing signature, so the counts after the loop must
        // still be 1.
        for (int round = 0; round < 2; round++) {
            list.findViewById(R.id.engineerSigImageView).performClick();
            Intent sign = shadowOf(list).getNextStartedActivity();
            SignatureActivity pad = launch(SignatureActivity.class, sign);
            // No name prompt is answered for the engineer's own signature; the login name titles
            // it straight away.
            assertEquals("engineer1's Signature", pad.getTitle().toString());
            draw(pad.findViewById(R.id.sigView));
            shadowOf(pad).clickMenuItem(R.id.action_save);
            assertTrue(waitFor(pad::isFinishing));
            shadowOf(list).receiveResult(sign, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        }
        assertEquals(1, TSignature.getREDao(context).countOf());
        assertEquals(1, TSignatureInstance.getREDao(context).countOf());
        ImageView mine = list.findViewById(R.id.engineerSigImageView);
        assertTrue(waitFor(() -> mine.getDrawable() instanceof BitmapDrawable));
        // The engineer's signature appears only in its own image view, so the list of other
        // signatures stays empty.
        assertEquals(0, ((LinearLayout) list.findViewById(R.id.otherSigsLayout)).getChildCount());
    }
}
