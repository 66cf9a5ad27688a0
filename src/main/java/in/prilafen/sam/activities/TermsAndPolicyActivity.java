package in.prilafen.sam.activities;

import com.cyleto.prilafen.R;

/** The terms of use and the privacy policy, as static text. */
public class TermsAndPolicyActivity extends FAQActivity {

    public TermsAndPolicyActivity() {
        title = R.string.terms;
        text = R.string.terms_text;
    }
}
