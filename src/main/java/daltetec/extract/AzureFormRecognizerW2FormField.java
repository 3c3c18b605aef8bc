/*
 * Enum of the fields read from a W-2 extraction result. Each constant gives the field name to look
 * up and says whether that field can hold several values. The explicit names are dotted paths into
 * nested groups such as Employee, Employer or StateTaxInfos. A constant declared with no name uses
 * its own constant name instead.
 */
package daltetec.extract;

public enum AzureFormRecognizerW2FormField implements ExtractedSchemaField {
  W_2FormVariant("W-2FormVariant"),
  TaxYear,
  W2Copy,
  EmployeeName("Employee.Name"),
  EmployeeAddress("Employee.Address"),
  EmployeeSocialSecurityNumber("Employee.SocialSecurityNumber"),
  ControlNumber,
  EmployerIdNumber("Employer.IdNumber"),
  EmployerName("Employer.Name"),
  EmployerAddress("Employer.Address"),
  /**
   * The repeating groups (AdditionalInfo, StateTaxInfos, LocalTaxInfos) are marked multivalue, so
   * several entries can come back for one document.
   */
  AdditionalInfoLetterCode("AdditionalInfo.LetterCode",true),
  AdditionalInfoAmount("AdditionalInfo.Amount",true),
  WagesTipsAndOtherCompensation,
  FederalIncomeTaxWithheld,
  SocialSecurityWages,
  SocialSecurityTaxWithheld,
  MedicareWagesAndTips,
  MedicareTaxWithheld,
  SocialSecurityTips,
  AllocatedTips,
  VerificationCode,
  DependentCareBenefits,
  NonQualifiedPlans,
  IsStatutoryEmployee,
  IsRetirementPlan,
  IsThirdPartySickPay,
  Other,
  StateTaxInfosStateWagesTipsEtc("StateTaxInfos.StateWagesTipsEtc",true),
  StateTaxInfosStateIncomeTax("StateTaxInfos.StateIncomeTax",true),
  StateTaxInfosState("StateTaxInfos.State",true),
  StateTaxInfosEmployerStateIdNumber("StateTaxInfos.EmployerStateIdNumber",true),
  LocalTaxInfosLocalWagesTipsEtc("LocalTaxInfos.LocalWagesTipsEtc",true),
  LocalTaxInfosLocalIncomeTax("LocalTaxInfos.LocalIncomeTax",true),
  LocalTaxInfosLocalityName("LocalTaxInfos.LocalityName",true),
  ;

  private final String name;
  private final boolean multivalue;

  @Override
  public String fieldName() {
    // With no explicit name the constant name is used: TaxYear yields "TaxYear", while
    // EmployeeName yields "Employee.Name".
    return name != null ? name : name();
  }

  @Override
  public boolean isMultivalue() {
    return multivalue;
  }

  /**
   * Each shorter constructor passes null for the name and false for the flag, then delegates to
   * the two-argument constructor.
   */
  AzureFormRecognizerW2FormField(){ this(false); }
  AzureFormRecognizerW2FormField(boolean multivalue){ this(null, multivalue); }
  AzureFormRecognizerW2FormField(String name) {this(name,false); }
  AzureFormRecognizerW2FormField(String name, boolean multivalue) {
    this.name = name;
    this.multivalue = multivalue;
  }
}
