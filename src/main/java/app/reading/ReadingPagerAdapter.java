package app.reading;

/**
 * Only forwards fm to the superclass constructor and adds no behaviour.
 */
public class ReadingPagerAdapter extends androidx.fragment.app.p {

    public ReadingPagerAdapter(androidx.fragment.app.i fm) {
        super(fm);
    }
}
