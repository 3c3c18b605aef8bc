package daltetec.model;

import scanclient.util.StringUtils;

/**
 * This class helps to manage the choices for images to display in a GUI.
 */
public class ImageChoice {
    /**
     * Prefix of an encoded ImageChoice that uses the default image if the alias is missing.
     */
    public static final String PREFIX_ALIAS_OR_DEFAULT = "#DEF#";

    /**
     * Prefix of an encoded ImageChoice that does not use the default image if the alias is missing.
     */
    public static final String PREFIX_ALIAS_OR_ERROR = "#ERR#";

    /**
     * The alias of an image to show.<br>
     * <b>It is optional!</b> If the alias is not set, the image used is the default one.
     */
    public String alias = null;

    /**
     * <b>false</b>: The default image is not substituted if the alias is missing.<br>
     * <b>true</b>: The default image is used if the alias is missing.
     */
    public boolean useDefaultIfAliasMissing = true;

    public ImageChoice() {
        this(null, true);
    }

    public ImageChoice(String alias, boolean useDefaultIfAliasMissing) {
        this.alias = alias;
        this.useDefaultIfAliasMissing = useDefaultIfAliasMissing;
    }

    /**
     * Encodes this ImageChoice into a string.
     */
    public String encode() {
        if (StringUtils.nullOrEmpty(alias)) {
            // this ImageChoice contains no alias so it does not need to be encoded
            return null;
        }
        // Example: alias "logo" with the default flag gives "#DEF#logo", without it "#ERR#logo".
        return (useDefaultIfAliasMissing ? PREFIX_ALIAS_OR_DEFAULT : PREFIX_ALIAS_OR_ERROR) + alias;
    }

    /**
     * Decodes ImageChoice from an encoded string, as created via {@link #encode()}.
     *
     * @param strENCODED_IMAGE_CHOICE an encoded ImageChoice
     * @return the decoded ImageChoice
     */
    public static ImageChoice decode(String strENCODED_IMAGE_CHOICE) {
        // A string with neither prefix also yields this default: no alias, default substitution
        // on.
        ImageChoice ic = new ImageChoice();
        // An empty alias encodes to null and decodes with the flag true, so a false flag does not
        // survive the round trip.
        if (StringUtils.nullOrEmpty(strENCODED_IMAGE_CHOICE)) {
            return ic; // the decoded ImageChoice has no alias
        } else if (strENCODED_IMAGE_CHOICE.startsWith(ImageChoice.PREFIX_ALIAS_OR_DEFAULT)) {
            // A bare prefix such as "#DEF#" decodes to an empty alias rather than null.
            ic.alias = strENCODED_IMAGE_CHOICE.substring(ImageChoice.PREFIX_ALIAS_OR_DEFAULT.length());
            ic.useDefaultIfAliasMissing = true;
        } else if (strENCODED_IMAGE_CHOICE.startsWith(ImageChoice.PREFIX_ALIAS_OR_ERROR)) {
            ic.alias = strENCODED_IMAGE_CHOICE.substring(ImageChoice.PREFIX_ALIAS_OR_ERROR.length());
            ic.useDefaultIfAliasMissing = false;
        }
        return ic;
    }
}
