package app.common;

import app.model.AppInfo;

import java.util.Comparator;

/**
 * Sorts titles starting with prefix ahead of others; prefix should be lowercase because titles are
 * compared lowercased.
 */
public class PrefixComparator implements Comparator<AppInfo> {
	private String prefix;
	public PrefixComparator(String prefix) {
		super();
		this.prefix = prefix;
	}

	@Override
	public int compare(AppInfo appInfo, AppInfo appInfo2) {
		// Looks only at the second title and never returns 0, so the ordering is not consistent.
		if(appInfo2.getTitle().toLowerCase().indexOf(prefix) == 0){
			return 1;
		}
		return -1;
	}

}
