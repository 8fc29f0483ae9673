// Stand-in for TWL's ValueAdjuster: a '-' button at the left and a '+' button at the right, with
// room for the value between them; the subclass steps its value when they are tapped.
package de.matthiasmann.twl;

public abstract class ValueAdjuster extends Widget
{
    private static final int VALUE_WIDTH = 60;

    private final Button mDec;
    private final Button mInc;

    public ValueAdjuster()
    {
        mDec = new Button("-");
        mDec.addCallback(new Runnable()
        {
            public void run()
            {
                doDecrement();
            }
        });
        add(mDec);

        mInc = new Button("+");
        mInc.addCallback(new Runnable()
        {
            public void run()
            {
                doIncrement();
            }
        });
        add(mInc);
    }

    protected abstract void doDecrement();

    protected abstract void doIncrement();

    @Override
    public int getPreferredInnerWidth()
    {
        return mDec.getPreferredWidth() + VALUE_WIDTH + mInc.getPreferredWidth();
    }

    @Override
    public int getPreferredInnerHeight()
    {
        return Math.max(mDec.getPreferredHeight(), mInc.getPreferredHeight());
    }

    @Override
    protected void layout()
    {
        mDec.setSize(mDec.getPreferredWidth(), getInnerHeight());
        mDec.setPosition(getInnerX(), getInnerY());
        mInc.setSize(mInc.getPreferredWidth(), getInnerHeight());
        mInc.setPosition(getInnerRight() - mInc.getWidth(), getInnerY());
    }
}
