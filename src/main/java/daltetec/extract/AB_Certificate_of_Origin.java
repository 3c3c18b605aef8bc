/*
 * Lists the fields extracted from a certificate of origin as constants holding a slash-separated
 * label and a multivalue flag, read through fieldName() and isMultivalue(). Only the Invoice
 * Numbers and Line Items groups are multivalue. The Means of Transport and Route group and the
 * top-level fields are single-valued.
 */
package daltetec.extract;

public enum AB_Certificate_of_Origin implements ExtractedSchemaField {
    Certificate_Number("Certificate Number", false),
    Consignee$Address("Consignee/Address", false),
    Consignee$Name("Consignee/Name", false),
    Country_of_Issue("Country of Issue", false),
    Exporter$Address("Exporter/Address", false),
    Exporter$Name("Exporter/Name", false),
    /**
     * Invoice date and number are both flagged multivalue, like every Line Items column below, so
     * a document can yield several values for each.
     */
    Invoice_Numbers$Invoice_Date("Invoice Numbers/Invoice Date", true),
    Invoice_Numbers$Invoice_Number("Invoice Numbers/Invoice Number", true),
    Line_Items$Column("Line Items/Column", true),
    Line_Items$Country_of_Origin("Line Items/Country of Origin", true),
    Line_Items$Description("Line Items/Description", true),
    Line_Items$Gross_Weight("Line Items/Gross Weight", true),
    Line_Items$Gross_Weight_UoM("Line Items/Gross Weight UoM", true),
    Line_Items$HS_Code("Line Items/HS Code", true),
    Line_Items$Net_Weight("Line Items/Net Weight", true),
    Line_Items$Net_Weight_UoM("Line Items/Net Weight UoM", true),
    Line_Items$Origin_Criterion("Line Items/Origin Criterion", true),
    Line_Items$Position("Line Items/Position", true),
    Line_Items$Preference_Criterion("Line Items/Preference Criterion", true),
    Line_Items$Quantity("Line Items/Quantity", true),
    Line_Items$UoM("Line Items/UoM", true),
    /**
     * From here on every field is single-valued. Weight and Weight UoM are top-level fields,
     * separate from the per-line Gross Weight and Net Weight columns.
     */
    Marks_and_Numbers_of_Packages("Marks and Numbers of Packages", false),
    Means_of_Transport_and_Route$City_of_Destination("Means of Transport and Route/City of Destination", false),
    Means_of_Transport_and_Route$City_of_Origin("Means of Transport and Route/City of Origin", false),
    Means_of_Transport_and_Route$Country_of_Destination("Means of Transport and Route/Country of Destination", false),
    Means_of_Transport_and_Route$Country_of_Origin("Means of Transport and Route/Country of Origin", false),
    Means_of_Transport_and_Route$Departure_Date("Means of Transport and Route/Departure Date", false),
    Means_of_Transport_and_Route$Means_of_Transport("Means of Transport and Route/Means of Transport", false),
    Serial_Number("Serial Number", false),
    Weight("Weight", false),
    Weight_UoM("Weight UoM", false);

    private final String name;
    private final boolean multivalue;

    private AB_Certificate_of_Origin(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    public String fieldName() {
        return name;
    }

    public boolean isMultivalue() {
        return multivalue;
    }
}
