package primaveraspro2016.norralix.com.emptypage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norralix.primavera2018.R;

/**
 * The message shown in place of an empty list: a title in the app colour and a grey line below.
 * Both texts come from the layout (text1, text2) and can be replaced with setTextView1/2.
 */
public class EmptyPage extends LinearLayout {

    private TextView textView1;
    private TextView textView2;

    public EmptyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        textView1 = addText(18, PreferencesNorralix.getColor(context));
        textView1.setTypeface(Typeface.DEFAULT_BOLD);
        textView2 = addText(14, Color.GRAY);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyPage);
        setTextView1(a.getString(R.styleable.EmptyPage_text1));
        setTextView2(a.getString(R.styleable.EmptyPage_text2));
        a.recycle();
    }

    private TextView addText(int sizeSp, int color) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(sizeSp);
        textView.setTextColor(color);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /** An empty or null text hides its line. */
    public void setTextView1(String text) {
        show(textView1, text);
    }

    public void setTextView2(String text) {
        show(textView2, text);
    }

    private static void show(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
