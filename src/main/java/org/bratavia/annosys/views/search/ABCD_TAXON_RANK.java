/*
 * Lists the higher taxon ranks used by the search form. getDisplayName looks up a localized label
 * and stores it in a static map, so getMapping can turn a shown label back into its constant.
 * getMapping returns null for any label that getDisplayName has not yet produced.
 */
package org.bratavia.annosys.views.search;

import java.util.HashMap;
import java.util.Map;

import org.bratavia.annosys.views.Messages;

public enum ABCD_TAXON_RANK {

	HigherTaxonRegnum,
	HigherTaxonSubregnum,
	HigherTaxonSuperphylum,
	HigherTaxonPhylum,
	HigherTaxonSubphylum,
	HigherTaxonSuperclassis,
	HigherTaxonClassis,
	HigherTaxonSubclassis,
	HigherTaxonSuperOrdo,
	HigherTaxonOrdo,
	HigherTaxonSubordo,
	HigherTaxonSuperfamilia,
	HigherTaxonFamilia,
	HigherTaxonSubfamilia,
	HigherTaxonTribus,
	HigherTaxonGenusgroup,
	HigherTaxonUnranked;
	private static Map<String, ABCD_TAXON_RANK> map = new HashMap<String, ABCD_TAXON_RANK>();

	public String getDisplayName() {
		String displayName = Messages.getLabel(ABCD_TAXON_RANK.class.getSimpleName(), this.toString());
		map.put(displayName, this);
		return displayName;
	}

	public String getSchemaName() {
		// The message key is the enum's simple name, then "Name_", then the constant, for example
		// ABCD_TAXON_RANKName_HigherTaxonOrdo.
		return Messages.getString(ABCD_TAXON_RANK.class.getSimpleName() + "Name_" + this.toString());
	}

	public static ABCD_TAXON_RANK getMapping(String displayText) {
		return map.get(displayText);
	}
}
