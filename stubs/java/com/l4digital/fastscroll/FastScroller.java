// Stand-in for l4digital fastscroll's FastScroller (not served by any registry here). The app only
// implements its SectionIndexer (the bubble text of a list position); no scroller is drawn.
package com.l4digital.fastscroll;

public class FastScroller {

    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }
}
