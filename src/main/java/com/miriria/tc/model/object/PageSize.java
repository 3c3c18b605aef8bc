package com.miriria.tc.model.object;

/**
 * Paper sizes that office documents are paginated to.
 */
public enum PageSize {
	A4,
	LETTER,
	LEGAL,
	LEDGER
}
