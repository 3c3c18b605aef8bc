package daltetec.custom;

import scanclient.util.translate.Translator;

public enum NodeSelectionType
{
    /**
     * open the next node directly
     */
    OPEN_NEXT,
    /**
     * choose the node from a list
     */
    SHOW_LIST,
    ;

    public static Translator translator = null;

    @Override
    public String toString()
    {
        // The translator is shared by all constants, and while it is null each constant prints as
        // its own name.
        return translator == null ? super.toString() : translator.enumToString(this);
    }
}
