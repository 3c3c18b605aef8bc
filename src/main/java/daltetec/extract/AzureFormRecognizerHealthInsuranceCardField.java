/*
 * Lists the field keys read from the health insurance card result. Dotted names address a value
 * inside an object field, as in "Member.Name". Only the dependents' names and the copay
 * benefit/amount pair are multivalue; the copay pair forms two columns of one list.
 */
package daltetec.extract;

/**
 * Fields of the Azure Form Recognizer prebuilt US health insurance card model. A constant without an explicit name uses its own constant name as the
 * field key; multivalue fields are the columns of a list.
 */
public enum AzureFormRecognizerHealthInsuranceCardField implements ExtractedSchemaField {
  Insurer,
  MemberName("Member.Name"),
  MemberBirthDate("Member.BirthDate"),
  MemberEmployer("Member.Employer"),
  MemberGender("Member.Gender"),
  MemberIdNumberSuffix("Member.IdNumberSuffix"),
  /**
   * This key is three levels deep and multivalue, giving one entry per dependent, so that list has
   * a single column here.
   */
  DependentsMemberName("Dependents.Member.Name",true),
  IdNumberPrefix("IdNumber.Prefix"),
  IdNumberNumber("IdNumber.Number"),
  GroupNumber,
  PrescriptionInfoIssuer("PrescriptionInfo.Issuer"),
  PrescriptionInfoRxBIN("PrescriptionInfo.RxBIN"),
  PrescriptionInfoRxPCN("PrescriptionInfo.RxPCN"),
  PrescriptionInfoRxGrp("PrescriptionInfo.RxGrp"),
  PrescriptionInfoRxId("PrescriptionInfo.RxId"),
  PrescriptionInfoRxPlan("PrescriptionInfo.RxPlan"),
  Pbm,
  EffectiveDate,
  CopaysBenefit("Copays.Benefit",true),
  CopaysAmount("Copays.Amount",true),
  PayerId("Payer.Id"),
  PayerAddress("Payer.Address"),
  PayerPhoneNumber("Payer.PhoneNumber"),
  PlanNumber("Plan.Number"),
  PlanName("Plan.Name"),
  PlanType("Plan.Type"),
  MedicareMedicaidInfoId("MedicareMedicaidInfo.Id"),
  MedicareMedicaidInfoPartAEffectiveDate("MedicareMedicaidInfo.PartAEffectiveDate"),
  MedicareMedicaidInfoPartBEffectiveDate("MedicareMedicaidInfo.PartBEffectiveDate")
  ;

  private final String name;
  private final boolean multivalue;

  @Override
  public String fieldName() {
    // Constants given a string return it, and the others return their constant name: Insurer gives
    // "Insurer", MemberName gives "Member.Name".
    return name != null ? name : name();
  }

  @Override
  public boolean isMultivalue() {
    return multivalue;
  }

  AzureFormRecognizerHealthInsuranceCardField(){ this(null, false); }
  /**
   * The one-argument form, used by the dotted single-value fields, passes false for multivalue.
   */
  AzureFormRecognizerHealthInsuranceCardField(String name) {this(name,false); }
  AzureFormRecognizerHealthInsuranceCardField(String name, boolean multivalue) {
    this.name = name;
    this.multivalue = multivalue;
  }
}
