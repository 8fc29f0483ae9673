// Stand-in for TWL's HTMLTextAreaModel: holds the HTML source; it is not parsed.
package de.matthiasmann.twl.textarea;

public class HTMLTextAreaModel
{
    private String mHtml = "";

    public String getHtml()
    {
        return mHtml;
    }

    public void setHtml(String html)
    {
        mHtml = (html != null) ? html : "";
    }
}
