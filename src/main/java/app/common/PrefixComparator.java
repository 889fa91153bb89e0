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
		// Titles that start with the prefix come first; the rest keep their relative order.
		boolean first = appInfo.getTitle().toLowerCase().indexOf(prefix) == 0;
		boolean second = appInfo2.getTitle().toLowerCase().indexOf(prefix) == 0;
		return Boolean.compare(second, first);
	}

}
