/*
 * Opens each registration screen and collects the words covered by ClickableSpans in one
 * explanation TextView, expecting exactly the named link words. The helper reads the spans over
 * the whole text, so a link that covered more or fewer characters would show up as a different
 * string in the set.
 */
package com.aldatix.houdai.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.ExistUserAuthActivity;
import com.aldatix.houdai.activity.SerialInputActivity;
import com.aldatix.houdai.activity.UseStartActivity;
import com.aldatix.houdai.activity.UserRegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

/**
 * The explanation texts of the registration screens: each link covers just its words, which the
 * strings must contain (a missing word would turn the whole text into that link).
 */
@RunWith(RobolectricTestRunner.class)
public class TextLinkUtilTest {

    @Test
    public void linksCoverOnlyTheirWords() {
        assertEquals(Set.of("利用規約", "プライバシーポリシー"),
                links(TestSupport.launch(UseStartActivity.class, new Intent()), R.id.textView_explanation));
        assertEquals(Set.of("利用規約"),
                links(TestSupport.launch(SerialInputActivity.class, new Intent()), R.id.textView_explanation));
        assertEquals(Set.of("利用規約", "プライバシーポリシー"), links(TestSupport.launch(ExistUserAuthActivity.class,
                new Intent()), R.id.textView_explanation_privacy_policy_link));
        assertEquals(Set.of("こちら"),
                links(TestSupport.launch(UserRegistActivity.class, new Intent()), R.id.textView_password_link));
    }

    /**
     * A TreeSet drops duplicates, so two spans over the same words count once, and Set.equals
     * ignores order. The cast to Spanned throws ClassCastException if the TextView holds a plain
     * String.
     */
    private static Set<String> links(Activity activity, int id) {
        Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
        Set<String> words = new TreeSet<String>();
        // Searching from 0 to length returns every clickable span that overlaps the text, wherever
        // it starts.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            words.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        return words;
    }
}
