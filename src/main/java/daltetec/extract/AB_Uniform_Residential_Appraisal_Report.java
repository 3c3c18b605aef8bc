/*
 * Defines a fixed catalogue of extraction fields for a residential appraisal form, one enum
 * constant per field. Each constant carries a slash-separated path such as
 * "Site/Utilities/Water/Public" and a multivalue flag. The constant identifiers mirror those
 * paths, while the path text itself is kept verbatim in a private field. Code holding an
 * ExtractedSchemaField reads the path through fieldName() and the flag through isMultivalue().
 * Both values are fixed when the enum class initialises and never change afterwards. Every
 * constant declared here passes false, so none of these fields is flagged as multivalue.
 */
package daltetec.extract;

/**
 * Two different strings identify each constant, and they are easy to confuse. Enum.name(),
 * valueOf() and toString() all work on the Java identifier, such as "Subject$Tax_Year".
 * fieldName() returns the stored path, such as "Subject/Tax Year". Looking up a constant by its
 * path therefore needs a loop over values() comparing fieldName(); valueOf() would throw
 * IllegalArgumentException. values() and ordinal() follow declaration order, so inserting a
 * constant in the middle shifts the ordinal of every constant after it. Anything that stores
 * ordinals, or relies on EnumSet or EnumMap iteration order, would then see different results.
 */
public enum AB_Uniform_Residential_Appraisal_Report implements ExtractedSchemaField {
	 /**
	  * Identifiers are built from the path by writing '$' for each '/' and '_' for each space or
	  * punctuation run. For example, "Improvements/Amenities/Fireplace(s)" becomes
	  * Improvements$Amenities$Fireplace_s_, and "Basement Finish %" becomes Basement_Finish_. The
	  * '$' separator is what keeps segments such as 25_75_, 3_6_mths and 2_4_Unit legal, since a
	  * Java identifier may contain digits but not start with one. The mapping cannot be reversed:
	  * "Gutters & Downspouts" collapses to Gutters_Downspouts, so the path string is the only
	  * exact source of the field name. Each option of a choice has its own constant and path; the
	  * financial assistance question, for instance, yields separate No and Yes fields.
	  */
	 Contract$Contract_Price_USD("Contract/Contract Price USD", false)
	,Contract$Date_of_Contract("Contract/Date of Contract", false)
	,Contract$Financial_Assistance$No("Contract/Financial Assistance/No", false)
	,Contract$Financial_Assistance$Yes("Contract/Financial Assistance/Yes", false)
	,Contract$Financial_Assistance_Total("Contract/Financial Assistance Total", false)
	,Contract$I_Did_Analyze_the_Contract("Contract/I Did Analyze the Contract", false)
	,Contract$I_Did_Not_Analyze_the_Contract("Contract/I Did Not Analyze the Contract", false)
	,Contract$Property_Seller_is_Owner_of_Public_Record$No("Contract/Property Seller is Owner of Public Record/No", false)
	,Contract$Property_Seller_is_Owner_of_Public_Record$Yes("Contract/Property Seller is Owner of Public Record/Yes", false)
	,File_Number("File Number", false)
	,Improvements$Amenities$Fence("Improvements/Amenities/Fence", false)
	,Improvements$Amenities$Fence_Describe("Improvements/Amenities/Fence Describe", false)
	,Improvements$Amenities$Fireplace_s_("Improvements/Amenities/Fireplace(s)", false)
	,Improvements$Amenities$Fireplace_s_Number("Improvements/Amenities/Fireplace(s) Number", false)
	,Improvements$Amenities$Other("Improvements/Amenities/Other", false)
	,Improvements$Amenities$Other_Describe("Improvements/Amenities/Other Describe", false)
	,Improvements$Amenities$Patio_or_Deck("Improvements/Amenities/Patio or Deck", false)
	,Improvements$Amenities$Patio_or_Deck_Describe("Improvements/Amenities/Patio or Deck Describe", false)
	,Improvements$Amenities$Pool("Improvements/Amenities/Pool", false)
	,Improvements$Amenities$Pool_Describe("Improvements/Amenities/Pool Describe", false)
	,Improvements$Amenities$Porch("Improvements/Amenities/Porch", false)
	,Improvements$Amenities$Porch_Describe("Improvements/Amenities/Porch Describe", false)
	,Improvements$Amenities$Woodstove_s_("Improvements/Amenities/Woodstove(s)", false)
	,Improvements$Amenities$Woodstove_s_Number("Improvements/Amenities/Woodstove(s) Number", false)
	,Improvements$Appliances$Dishwasher("Improvements/Appliances/Dishwasher", false)
	,Improvements$Appliances$Disposal("Improvements/Appliances/Disposal", false)
	,Improvements$Appliances$Microwave("Improvements/Appliances/Microwave", false)
	,Improvements$Appliances$Other("Improvements/Appliances/Other", false)
	,Improvements$Appliances$Other_Describe("Improvements/Appliances/Other Describe", false)
	,Improvements$Appliances$Range_or_Oven("Improvements/Appliances/Range or Oven", false)
	,Improvements$Appliances$Refrigerator("Improvements/Appliances/Refrigerator", false)
	,Improvements$Appliances$Washer_or_Dryer("Improvements/Appliances/Washer or Dryer", false)
	,Improvements$Attic$Drop_Stair("Improvements/Attic/Drop Stair", false)
	,Improvements$Attic$Finished("Improvements/Attic/Finished", false)
	,Improvements$Attic$Floor("Improvements/Attic/Floor", false)
	,Improvements$Attic$Heated("Improvements/Attic/Heated", false)
	,Improvements$Attic$None("Improvements/Attic/None", false)
	,Improvements$Attic$Scuttle("Improvements/Attic/Scuttle", false)
	,Improvements$Attic$Stairs("Improvements/Attic/Stairs", false)
	,Improvements$Car_Storage$Att("Improvements/Car Storage/Att", false)
	,Improvements$Car_Storage$Built_in("Improvements/Car Storage/Built-in", false)
	,Improvements$Car_Storage$Carport("Improvements/Car Storage/Carport", false)
	,Improvements$Car_Storage$Carport_Number_of_Cars("Improvements/Car Storage/Carport Number of Cars", false)
	,Improvements$Car_Storage$Det("Improvements/Car Storage/Det", false)
	,Improvements$Car_Storage$Driveway("Improvements/Car Storage/Driveway", false)
	,Improvements$Car_Storage$Driveway_Number_of_Cars("Improvements/Car Storage/Driveway Number of Cars", false)
	,Improvements$Car_Storage$Driveway_Surface("Improvements/Car Storage/Driveway Surface", false)
	,Improvements$Car_Storage$Garage("Improvements/Car Storage/Garage", false)
	,Improvements$Car_Storage$Garage_Number_of_Cars("Improvements/Car Storage/Garage Number of Cars", false)
	,Improvements$Car_Storage$None("Improvements/Car Storage/None", false)
	,Improvements$Cooling$Central_Air_Conditioning("Improvements/Cooling/Central Air Conditioning", false)
	,Improvements$Cooling$Individual("Improvements/Cooling/Individual", false)
	,Improvements$Cooling$Other("Improvements/Cooling/Other", false)
	,Improvements$Cooling$Other_Describe("Improvements/Cooling/Other Describe", false)
	,Improvements$Exterior_Description$Exterior_Walls("Improvements/Exterior Description/Exterior Walls", false)
	,Improvements$Exterior_Description$Foundation_Walls("Improvements/Exterior Description/Foundation Walls", false)
	,Improvements$Exterior_Description$Gutters_Downspouts("Improvements/Exterior Description/Gutters & Downspouts", false)
	,Improvements$Exterior_Description$Roof_Surface("Improvements/Exterior Description/Roof Surface", false)
	,Improvements$Exterior_Description$Screens("Improvements/Exterior Description/Screens", false)
	,Improvements$Exterior_Description$Storm_Sash_or_Insulated("Improvements/Exterior Description/Storm Sash or Insulated", false)
	,Improvements$Exterior_Description$Window_Type("Improvements/Exterior Description/Window Type", false)
	,Improvements$Finished_Area_above_Grade_Contains$Bath_s_("Improvements/Finished Area above Grade Contains/Bath(s)", false)
	,Improvements$Finished_Area_above_Grade_Contains$Bedrooms("Improvements/Finished Area above Grade Contains/Bedrooms", false)
	,Improvements$Finished_Area_above_Grade_Contains$Rooms("Improvements/Finished Area above Grade Contains/Rooms", false)
	,Improvements$Finished_Area_above_Grade_Contains$Square_Feet_of_Gross_Living_Area("Improvements/Finished Area above Grade Contains/Square Feet of Gross Living Area", false)
	,Improvements$Foundation$Basement_Area_sq_ft("Improvements/Foundation/Basement Area sq ft", false)
	,Improvements$Foundation$Basement_Finish_("Improvements/Foundation/Basement Finish %", false)
	,Improvements$Foundation$Concrete_Slab("Improvements/Foundation/Concrete Slab", false)
	,Improvements$Foundation$Crawl_Space("Improvements/Foundation/Crawl Space", false)
	,Improvements$Foundation$Dampness("Improvements/Foundation/Dampness", false)
	,Improvements$Foundation$Evidence_of_Infestation("Improvements/Foundation/Evidence of Infestation", false)
	,Improvements$Foundation$Full_Basement("Improvements/Foundation/Full Basement", false)
	,Improvements$Foundation$Outside_Entry_or_Exit("Improvements/Foundation/Outside Entry or Exit", false)
	,Improvements$Foundation$Partial_Basement("Improvements/Foundation/Partial Basement", false)
	,Improvements$Foundation$Settlement("Improvements/Foundation/Settlement", false)
	,Improvements$Foundation$Sump_Pump("Improvements/Foundation/Sump Pump", false)
	,Improvements$General_Description$Design_Style_("Improvements/General Description/Design (Style)", false)
	,Improvements$General_Description$Effective_Age_Yrs_("Improvements/General Description/Effective Age (Yrs)", false)
	,Improvements$General_Description$Existing("Improvements/General Description/Existing", false)
	,Improvements$General_Description$Number_of_Stories("Improvements/General Description/Number of Stories", false)
	,Improvements$General_Description$Proposed("Improvements/General Description/Proposed", false)
	,Improvements$General_Description$Type$Att("Improvements/General Description/Type/Att", false)
	,Improvements$General_Description$Type$Det("Improvements/General Description/Type/Det", false)
	,Improvements$General_Description$Type$S_Det_or_End_Unit("Improvements/General Description/Type/S-Det or End Unit", false)
	,Improvements$General_Description$Under_Const("Improvements/General Description/Under Const", false)
	,Improvements$General_Description$Units$One("Improvements/General Description/Units/One", false)
	,Improvements$General_Description$Units$One_with_Accessory_Unit("Improvements/General Description/Units/One with Accessory Unit", false)
	,Improvements$General_Description$Year_Built("Improvements/General Description/Year Built", false)
	,Improvements$Heating$FWA("Improvements/Heating/FWA", false)
	,Improvements$Heating$Fuel("Improvements/Heating/Fuel", false)
	,Improvements$Heating$HWBB("Improvements/Heating/HWBB", false)
	,Improvements$Heating$Other("Improvements/Heating/Other", false)
	,Improvements$Heating$Other_Describe("Improvements/Heating/Other Describe", false)
	,Improvements$Heating$Radiant("Improvements/Heating/Radiant", false)
	,Improvements$Interior$Bath_Floor("Improvements/Interior/Bath Floor", false)
	,Improvements$Interior$Bath_Wainscot("Improvements/Interior/Bath Wainscot", false)
	,Improvements$Interior$Floors("Improvements/Interior/Floors", false)
	,Improvements$Interior$Trim_or_Finish("Improvements/Interior/Trim or Finish", false)
	,Improvements$Interior$Walls("Improvements/Interior/Walls", false)
	,Improvements$Physical_Deficiencies_or_Adverse_Conditions$No("Improvements/Physical Deficiencies or Adverse Conditions/No", false)
	,Improvements$Physical_Deficiencies_or_Adverse_Conditions$Yes("Improvements/Physical Deficiencies or Adverse Conditions/Yes", false)
	,Improvements$Physical_Deficiencies_or_Adverse_Conditions$Yes_Describe("Improvements/Physical Deficiencies or Adverse Conditions/Yes Describe", false)
	,Improvements$Property_Conform_to_the_Neighborhood$No("Improvements/Property Conform to the Neighborhood/No", false)
	,Improvements$Property_Conform_to_the_Neighborhood$No_Describe("Improvements/Property Conform to the Neighborhood/No Describe", false)
	,Improvements$Property_Conform_to_the_Neighborhood$Yes("Improvements/Property Conform to the Neighborhood/Yes", false)
	,Neighborhood$Neighborhood_Characteristics$Built_Up$25_75_("Neighborhood/Neighborhood Characteristics/Built-Up/25-75%", false)
	,Neighborhood$Neighborhood_Characteristics$Built_Up$Over_75_("Neighborhood/Neighborhood Characteristics/Built-Up/Over 75%", false)
	,Neighborhood$Neighborhood_Characteristics$Built_Up$Under_25_("Neighborhood/Neighborhood Characteristics/Built-Up/Under 25%", false)
	,Neighborhood$Neighborhood_Characteristics$Growth$Rapid("Neighborhood/Neighborhood Characteristics/Growth/Rapid", false)
	,Neighborhood$Neighborhood_Characteristics$Growth$Slow("Neighborhood/Neighborhood Characteristics/Growth/Slow", false)
	,Neighborhood$Neighborhood_Characteristics$Growth$Stable("Neighborhood/Neighborhood Characteristics/Growth/Stable", false)
	,Neighborhood$Neighborhood_Characteristics$Location$Rural("Neighborhood/Neighborhood Characteristics/Location/Rural", false)
	,Neighborhood$Neighborhood_Characteristics$Location$Suburban("Neighborhood/Neighborhood Characteristics/Location/Suburban", false)
	,Neighborhood$Neighborhood_Characteristics$Location$Urban("Neighborhood/Neighborhood Characteristics/Location/Urban", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing$Age_yrs_High("Neighborhood/One-Unit or Manufactured or Condominium Housing/Age yrs High", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing$Age_yrs_Low("Neighborhood/One-Unit or Manufactured or Condominium Housing/Age yrs Low", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing$Age_yrs_Pred("Neighborhood/One-Unit or Manufactured or Condominium Housing/Age yrs Pred", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing$Price_USD_000_High("Neighborhood/One-Unit or Manufactured or Condominium Housing/Price USD (000) High", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing$Price_USD_000_Low("Neighborhood/One-Unit or Manufactured or Condominium Housing/Price USD (000) Low", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing$Price_USD_000_Pred("Neighborhood/One-Unit or Manufactured or Condominium Housing/Price USD (000) Pred", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing_Trends$Demand_or_Supply$In_Balance("Neighborhood/One-Unit or Manufactured or Condominium Housing Trends/Demand or Supply/In Balance", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing_Trends$Demand_or_Supply$Over_Supply("Neighborhood/One-Unit or Manufactured or Condominium Housing Trends/Demand or Supply/Over Supply", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing_Trends$Demand_or_Supply$Shortage("Neighborhood/One-Unit or Manufactured or Condominium Housing Trends/Demand or Supply/Shortage", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing_Trends$Marketing_Time$3_6_mths("Neighborhood/One-Unit or Manufactured or Condominium Housing Trends/Marketing Time/3-6 mths", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing_Trends$Marketing_Time$Over_6_mths("Neighborhood/One-Unit or Manufactured or Condominium Housing Trends/Marketing Time/Over 6 mths", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing_Trends$Marketing_Time$Under_3_mths("Neighborhood/One-Unit or Manufactured or Condominium Housing Trends/Marketing Time/Under 3 mths", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing_Trends$Property_Values$Declining("Neighborhood/One-Unit or Manufactured or Condominium Housing Trends/Property Values/Declining", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing_Trends$Property_Values$Increasing("Neighborhood/One-Unit or Manufactured or Condominium Housing Trends/Property Values/Increasing", false)
	,Neighborhood$One_Unit_or_Manufactured_or_Condominium_Housing_Trends$Property_Values$Stable("Neighborhood/One-Unit or Manufactured or Condominium Housing Trends/Property Values/Stable", false)
	,Neighborhood$Present_Land_Use_$2_4_Unit("Neighborhood/Present Land Use %/2-4 Unit", false)
	,Neighborhood$Present_Land_Use_$Commercial("Neighborhood/Present Land Use %/Commercial", false)
	,Neighborhood$Present_Land_Use_$Multi_Family("Neighborhood/Present Land Use %/Multi-Family", false)
	,Neighborhood$Present_Land_Use_$One_Unit("Neighborhood/Present Land Use %/One-Unit", false)
	,Neighborhood$Present_Land_Use_$Other("Neighborhood/Present Land Use %/Other", false)
	,Neighborhood$Present_Land_Use_$Other_Describe("Neighborhood/Present Land Use %/Other Describe", false)
	,Site$Adverse_Site_Conditions_or_External_Factors$No("Site/Adverse Site Conditions or External Factors/No", false)
	,Site$Adverse_Site_Conditions_or_External_Factors$Yes("Site/Adverse Site Conditions or External Factors/Yes", false)
	,Site$Adverse_Site_Conditions_or_External_Factors$Yes_Describe("Site/Adverse Site Conditions or External Factors/Yes Describe", false)
	,Site$Area("Site/Area", false)
	,Site$Dimensions("Site/Dimensions", false)
	,Site$FEMA_Flood_Zone("Site/FEMA Flood Zone", false)
	,Site$FEMA_Map_Date("Site/FEMA Map Date", false)
	,Site$FEMA_Map_Number("Site/FEMA Map Number", false)
	,Site$FEMA_Special_Flood_Hazard_Area$No("Site/FEMA Special Flood Hazard Area/No", false)
	,Site$FEMA_Special_Flood_Hazard_Area$Yes("Site/FEMA Special Flood Hazard Area/Yes", false)
	,Site$Highest_and_Best_Use_Is_the_Present_Use$No("Site/Highest and Best Use Is the Present Use/No", false)
	,Site$Highest_and_Best_Use_Is_the_Present_Use$No_Describe("Site/Highest and Best Use Is the Present Use/No Describe", false)
	,Site$Highest_and_Best_Use_Is_the_Present_Use$Yes("Site/Highest and Best Use Is the Present Use/Yes", false)
	,Site$Off_site_Improvements$Alley$Describe("Site/Off-site Improvements/Alley/Describe", false)
	,Site$Off_site_Improvements$Alley$Private("Site/Off-site Improvements/Alley/Private", false)
	,Site$Off_site_Improvements$Alley$Public("Site/Off-site Improvements/Alley/Public", false)
	,Site$Off_site_Improvements$Street$Describe("Site/Off-site Improvements/Street/Describe", false)
	,Site$Off_site_Improvements$Street$Private("Site/Off-site Improvements/Street/Private", false)
	,Site$Off_site_Improvements$Street$Public("Site/Off-site Improvements/Street/Public", false)
	,Site$Shape("Site/Shape", false)
	,Site$Specific_Zoning_Classification("Site/Specific Zoning Classification", false)
	,Site$Utilities$Electricity$Other("Site/Utilities/Electricity/Other", false)
	,Site$Utilities$Electricity$Other_Describe("Site/Utilities/Electricity/Other Describe", false)
	,Site$Utilities$Electricity$Public("Site/Utilities/Electricity/Public", false)
	,Site$Utilities$Gas$Other("Site/Utilities/Gas/Other", false)
	,Site$Utilities$Gas$Other_Describe("Site/Utilities/Gas/Other Describe", false)
	,Site$Utilities$Gas$Public("Site/Utilities/Gas/Public", false)
	,Site$Utilities$Sanitary_Sewer$Other("Site/Utilities/Sanitary Sewer/Other", false)
	,Site$Utilities$Sanitary_Sewer$Other_Describe("Site/Utilities/Sanitary Sewer/Other Describe", false)
	,Site$Utilities$Sanitary_Sewer$Public("Site/Utilities/Sanitary Sewer/Public", false)
	,Site$Utilities$Water$Other("Site/Utilities/Water/Other", false)
	,Site$Utilities$Water$Other_Describe("Site/Utilities/Water/Other Describe", false)
	,Site$Utilities$Water$Public("Site/Utilities/Water/Public", false)
	,Site$Utilities_Are_Typical_for_the_Market_Area$No("Site/Utilities Are Typical for the Market Area/No", false)
	,Site$Utilities_Are_Typical_for_the_Market_Area$No_Describe("Site/Utilities Are Typical for the Market Area/No Describe", false)
	,Site$Utilities_Are_Typical_for_the_Market_Area$Yes("Site/Utilities Are Typical for the Market Area/Yes", false)
	,Site$View("Site/View", false)
	,Site$Zoning_Compliance$Illegal("Site/Zoning Compliance/Illegal", false)
	,Site$Zoning_Compliance$Illegal_Describe("Site/Zoning Compliance/Illegal Describe", false)
	,Site$Zoning_Compliance$Legal("Site/Zoning Compliance/Legal", false)
	,Site$Zoning_Compliance$Legal_Nonconforming("Site/Zoning Compliance/Legal Nonconforming", false)
	,Site$Zoning_Compliance$No_Zoning("Site/Zoning Compliance/No Zoning", false)
	,Site$Zoning_Description("Site/Zoning Description", false)
	,Subject$Address("Subject/Address", false)
	,Subject$Assessor_s_Parcel_Number("Subject/Assessor\u2019s Parcel Number", false)
	,Subject$Assignment_Type$Other("Subject/Assignment Type/Other", false)
	,Subject$Assignment_Type$Other_Describe("Subject/Assignment Type/Other Describe", false)
	,Subject$Assignment_Type$Purchase_Transaction("Subject/Assignment Type/Purchase Transaction", false)
	,Subject$Assignment_Type$Refinance_Transaction("Subject/Assignment Type/Refinance Transaction", false)
	,Subject$Borrower("Subject/Borrower", false)
	,Subject$Census_Tract("Subject/Census Tract", false)
	,Subject$County("Subject/County", false)
	,Subject$Legal_Description("Subject/Legal Description", false)
	,Subject$Lender_or_Client("Subject/Lender or Client", false)
	,Subject$Map_Reference("Subject/Map Reference", false)
	,Subject$Neighborhood_Name("Subject/Neighborhood Name", false)
	,Subject$Occupant$Owner("Subject/Occupant/Owner", false)
	,Subject$Occupant$Tenant("Subject/Occupant/Tenant", false)
	,Subject$Occupant$Vacant("Subject/Occupant/Vacant", false)
	,Subject$Owner_of_Public_Record("Subject/Owner of Public Record", false)
	,Subject$Property_Address("Subject/Property Address", false)
	,Subject$Property_City("Subject/Property City", false)
	,Subject$Property_Rights_Appraised$Fee_Simple("Subject/Property Rights Appraised/Fee Simple", false)
	,Subject$Property_Rights_Appraised$Leasehold("Subject/Property Rights Appraised/Leasehold", false)
	,Subject$Property_Rights_Appraised$Other("Subject/Property Rights Appraised/Other", false)
	,Subject$Property_Rights_Appraised$Other_Describe("Subject/Property Rights Appraised/Other Describe", false)
	,Subject$Property_State("Subject/Property State", false)
	,Subject$Property_ZIP("Subject/Property ZIP", false)
	,Subject$R_E_Taxes_USD("Subject/R.E. Taxes USD", false)
	,Subject$Special_Assessments_USD("Subject/Special Assessments USD", false)
	,Subject$Tax_Year("Subject/Tax Year", false) ;
	
	private final String name;
    /**
     * Flag reported by isMultivalue(). It is false for every constant declared above, so any
     * caller branching on it currently always takes the single-value path. A field meant to be
     * multivalue must be declared with true in its own constructor call.
     */
    private final boolean multivalue;
    
    /**
     * Runs once per constant, during enum class initialisation, before any constant can be used.
     * It stores both arguments as given and does no checks. A null path would be stored and later
     * returned by fieldName(). Two constants with the same path would also be accepted without
     * error, and a path-based lookup would then find whichever came first in values().
     */
    private AB_Uniform_Residential_Appraisal_Report(String name, boolean multivalue) {
        // Assigned exactly once and final, so the path cannot change after initialisation. It is
        // safe to read from any thread without synchronisation, because enum constants are
        // published by class initialisation.
        this.name = name;
        // Taken straight from the constructor argument. It is the only way a constant's multivalue
        // setting is decided, since nothing in the enum recomputes or overrides it.
        this.multivalue = multivalue;
    }

    /**
     * Returns the full path text exactly as declared, including spaces, punctuation and any
     * Unicode characters, with no trimming or case change. For Site$FEMA_Flood_Zone this is
     * "Site/FEMA Flood Zone". Callers that split on '/' get the section first, so
     * Subject$Occupant$Owner splits into Subject, Occupant and Owner. Some leaf segments
     * themselves contain characters such as '%', '(' or '-', and those are returned unchanged.
     */
    public String fieldName(){
        return name;
    }

    /**
     * Reports the stored flag without computing anything. The result depends only on the constant,
     * so repeated calls on the same constant always agree. With the declarations above, the call
     * returns false for every constant.
     */
    public boolean isMultivalue(){
        return multivalue;
    }
}
