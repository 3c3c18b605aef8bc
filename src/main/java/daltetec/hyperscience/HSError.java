/*
 * Lists the HyperScience integration's failure kinds, each with a numeric code and a description.
 * toJson renders one as, e.g., {"code":3, "name":"hs_cannot_find", "description":...}.
 */
package daltetec.hyperscience;

public enum HSError {
  hs_terminal_error(1, "HyperScience service terminal error."),
  no_external_id(2, "Document does not a saved external id."),
  hs_cannot_find(3, "Cannot find submission in HyperScience."),
  hs_other_error(4, "Unknown error"),
  hs_too_many_submit_errors(5, "Too many failed attempts were made to submit to HyperScience service."),
  ;

  int code;
  String descr;

  HSError(int code, String descr) {
    this.code = code;
    this.descr = descr;
  }

  String toJson() {
    return String.format("{\"code\":%d, \"name\":\"%s\", \"description\":\"%s\"}", code, name(), descr);
  }
}
