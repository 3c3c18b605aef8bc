/*
 * Covers the release-destination helpers. The disk check reports whether the output folder exists.
 * Serialising a CMIS destination with the password-sensitive XStream leaves out the password but
 * keeps the other values. OCR and auto-annotate settings go through string encodings and come back
 * intact. Each encoded value is a string with parts separated by "<<delim>>", and the decoders
 * must accept hand-written older values as well as their own output.
 */
package daltetec.model.release;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miriria.tc.model.object.NuanceOcrConfig;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.util.ObjUtils;

/**
 * The release destination definitions and their encoded parameter values, and the server check of
 * the disk destinations.
 */
class ReleaseDefinitionsTest {

    @Test
    void diskValidationChecksTheOutputFolder(@TempDir Path dir) {
        DiskReleaseCommon.ValidateData data = new DiskReleaseCommon.ValidateData();
        data.typ = DiskReleaseCommon.ValidateData.CHECK_OUTPUT_DIR;
        data.outputFolder = dir.toString();
        // validate returns its data typed as the base type, so the cast is needed to read
        // outputFolderExist. It is true for the temp directory and false for a child path that was
        // never created.
        assertTrue(((DiskReleaseCommon.ValidateData) new DiskReleaseCommon().validate(data)).outputFolderExist);
        data.outputFolder = new File(dir.toFile(), "missing").getPath();
        assertFalse(((DiskReleaseCommon.ValidateData) new DiskReleaseCommon().validate(data)).outputFolderExist);
    }

    @Test
    void passwordParametersAreWrittenAsTheMarker() {
        ReleaseDestination cmis = CmisReleaseCommon.newReleaseDestination();
        for (ReleaseParam p : cmis.getParameters()) {
            // Every parameter gets a distinct "v-<name>" value, so the XML can be searched for
            // each one; the password gets a value that is easy to find.
            p.setValue(p.getName().equals(CmisReleaseCommon.PARAM_CMIS_PASSWORD) ? "pw-secret" : "v-" + p.getName());
        }
        String xml = ObjUtils.xstream_objToXml(cmis, false, ObjUtils.newXStreamPasswordSensitive());
        // The password-sensitive XStream must keep the password out of the XML and write the fixed
        // marker string in its place.
        assertFalse(xml.contains("pw-secret"), xml);
        assertTrue(xml.contains("412400a0-8cd3-11ed-91cc-24fd52446bed"));
        assertTrue(xml.contains("v-" + CmisReleaseCommon.PARAM_CMIS_URL));
        // Serialising does not change the object. The check reads index 3, which it expects to be
        // the password parameter in definition order.
        assertEquals("pw-secret", cmis.getParameters().get(3).getValue(), "the destination itself keeps its password");

        // A null first part is encoded so that it decodes back as an empty string.
        assertArrayEquals(new String[] { "", "id-1" }, CmisReleaseCommon.decodeRepositoryInfo(CmisReleaseCommon.encodeRepositoryInfo(null, "id-1")));
    }

    @Test
    void ocrAndAnnotationSettingsRoundTrip() {
        TesseractOcrConfig tess = new TesseractOcrConfig();
        tess.setLanguages(List.of("eng", "deu"));
        Properties props = new Properties();
        props.setProperty("tessedit_pageseg_mode", "6");
        tess.setTesseractProperties(props);
        // The languages list and the Tesseract properties both survive encode followed by decode.
        TesseractOcrConfig t2 = (TesseractOcrConfig) ImagesReleaseCommon.decodeOcrConfig(ImagesReleaseCommon.encodeOcrConfig(tess));
        assertEquals(List.of("eng", "deu"), t2.getLanguages());
        assertEquals("6", t2.getTesseractProperties().getProperty("tessedit_pageseg_mode"));

        // An engine-less value reads as engine NUANCE, then the field tag, then its value; a
        // missing engine defaults to ACCURATE.
        NuanceOcrConfig nuance = (NuanceOcrConfig) ImagesReleaseCommon.decodeOcrConfig("NUANCE<<delim>>SINGLE_LANG_EXPR<<delim>>${idx.Lang}");
        assertEquals("${idx.Lang}", nuance.getSingleLangExpression());
        assertEquals(NuanceOcrConfig.NuanceOcrEngine.ACCURATE, nuance.getEngine(), "an older value without engine");
        // A Tesseract value with nothing after the separator is rejected with a RuntimeException.
        assertThrows(RuntimeException.class, () -> ImagesReleaseCommon.decodeOcrConfig("TESSERACT<<delim>>"));

        // The constructor takes the first anchor and the first unit enum; 12 is the font size. The
        // expression contains the separator itself and must still decode whole.
        ImagesReleaseCommon.AutoAnnotateConfig aa = ImagesReleaseCommon.decodeAutoAnnotateConfig(ImagesReleaseCommon.encodeAutoAnnotateConfig(
                new ImagesReleaseCommon.AutoAnnotateConfig(ImagesReleaseCommon.AutoAnnotateAnchor.values()[0], ImagesReleaseCommon.AutoAnnotateUnits.values()[0],
                        0.5f, 1f, "Arial", 1, 12, 0, "a<<delim>>b")));
        assertEquals("a<<delim>>b", aa.expression, "the expression may hold the delimiter");
        assertEquals(12, aa.fontSize);
    }
}
