/*
 * Lists the fields of a sick note schema as enum constants. Each constant pairs a slash-separated
 * field path with a multivalue flag, and the two ExtractedSchemaField methods return these as
 * stored. Each constant name encodes the same path with '$' in place of '/', so code holding a
 * constant reads the readable path through fieldName().
 */
package daltetec.extract;

/**
 * Each constant is built once when the class loads, and its fields are final, so a constant's path
 * and flag never change at run time.
 */
public enum AB_Sick_Note implements ExtractedSchemaField {
	
	/**
	 * Every constant in this enum passes false, so isMultivalue() returns false for all of them.
	 */
	Assigned_to_Doctor("Assigned to Doctor", false),
	Cause_of_Absence$Cause_of_Absence$Accident("Cause of Absence/Cause of Absence/Accident", false),
	Cause_of_Absence$Cause_of_Absence$Family_Reasons("Cause of Absence/Cause of Absence/Family Reasons", false),
	Cause_of_Absence$Cause_of_Absence$Hospitalization("Cause of Absence/Cause of Absence/Hospitalization", false),
	Cause_of_Absence$Cause_of_Absence$Other("Cause of Absence/Cause of Absence/Other", false),
	Cause_of_Absence$Cause_of_Absence$Sickness("Cause of Absence/Cause of Absence/Sickness", false),
	Cause_of_Absence$Cause_of_Absence$Sickness_of_Dependant("Cause of Absence/Cause of Absence/Sickness of Dependant", false),
	Cause_of_Absence$Cause_of_Absence$Stay_at_Emergency_Room("Cause of Absence/Cause of Absence/Stay at Emergency Room", false),
	Cause_of_Absence$Cause_of_Absence$Surgery("Cause of Absence/Cause of Absence/Surgery", false),
	/**
	 * Enum.name() returns Cause_of_Absence$Date_of_Accident, while fieldName() returns Cause of
	 * Absence/Date of Accident, so string comparisons against field paths have to use fieldName().
	 */
	Cause_of_Absence$Date_of_Accident("Cause of Absence/Date of Accident", false),
	Cause_of_Absence$Other_Clarification_("Cause of Absence/Other (Clarification)", false),
	Cause_of_Absence$Work_Related("Cause of Absence/Work Related", false),
	Date("Date", false),
	Doctor$Doctor_ID("Doctor/Doctor ID", false),
	Doctor$Doctor_Information("Doctor/Doctor Information", false),
	Duration_days_("Duration (days)", false),
	Health_Insurer("Health Insurer", false),
	Leaving_Home$Authorized("Leaving Home/Authorized", false),
	Leaving_Home$Not_Authorized("Leaving Home/Not Authorized", false),
	Patient$Address("Patient/Address", false),
	Patient$Date_of_Birth("Patient/Date of Birth", false),
	Patient$Full_Name("Patient/Full Name", false),
	Patient$German_Insurance_ID("Patient/German Insurance ID", false),
	Patient$Insurance_ID("Patient/Insurance ID", false),
	Presumed_Recovery_Date("Presumed Recovery Date", false),
	Restrictions$Other_Clarification_("Restrictions/Other (Clarification)", false),
	Restrictions$Restrictions$Attend_Classes("Restrictions/Restrictions/Attend Classes", false),
	Restrictions$Restrictions$Attend_Kindergarten("Restrictions/Restrictions/Attend Kindergarten", false),
	Restrictions$Restrictions$Attend_Workplace("Restrictions/Restrictions/Attend Workplace", false),
	Restrictions$Restrictions$Engage_in_Sports("Restrictions/Restrictions/Engage in Sports", false),
	Restrictions$Restrictions$Other("Restrictions/Restrictions/Other", false),
	Restrictions$Restrictions$Perform_Strenuous_Activity("Restrictions/Restrictions/Perform Strenuous Activity", false),
	Restrictions$Restrictions$Swimming("Restrictions/Restrictions/Swimming", false),
	Restrictions$Restrictions$Work("Restrictions/Restrictions/Work", false),
	Sickness_Concluded_Date("Sickness Concluded Date", false),
	Sickness_Start_Date("Sickness Start Date", false),
	Type_of_Sick_Note$Extension("Type of Sick Note/Extension", false),
	Type_of_Sick_Note$First_Occurrence("Type of Sick Note/First Occurrence", false),
	Type_of_Sick_Note$Relapse("Type of Sick Note/Relapse", false);

	/**
	 * Kept apart from Enum.name(): this holds the path text, which may contain spaces, slashes and
	 * parentheses that a Java identifier cannot.
	 */
	private final String name;
	private final boolean multivalue;

	/**
	 * Enum constructors are implicitly private, so only the constant list above can supply these
	 * two values.
	 */
	AB_Sick_Note(String name, boolean multivalue) {
		this.name = name;
		this.multivalue = multivalue;
	}
	
	@Override
	public String fieldName() {
		return name;
	}
	
	@Override
	public boolean isMultivalue() {
		return multivalue;
	}
}
