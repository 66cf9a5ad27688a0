/*
 * Shows a toolbar screen whose title and body text come from two string resource ids. Subclasses
 * swap those ids in their constructor, which runs before onCreate reads them. The back arrow is
 * tinted grey, and the home item closes the screen.
 */
package in.prilafen.sam.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.cyleto.prilafen.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/** Frequently asked questions, as static text. */
public class FAQActivity extends AppCompatActivity {
    /** The title and the text shown; TermsAndPolicyActivity shows its own. */
    protected int title = R.string.faq, text = R.string.faq_text;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this screen
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_button));
            Drawable backButton = toolbar.getNavigationIcon();
            // getNavigationIcon can return null, so the tint is applied only when an icon is set.
            if (backButton != null)
                backButton.setColorFilter(ContextCompat.getColor(this, R.color.cool_grey_two), PorterDuff.Mode.SRC_ATOP);
        }
        // The title and text are read here from the fields, so any value a subclass constructor
        // assigned is already in place.
        setTitle(title);
        ((TextView) findViewById(R.id.content_text)).setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        // Returns true for every item, so no item reaches the default handling.
        return true;
    }
}
