/*
 * Holds one contact entry, a ContactType and its text, tied to the EditContactActivity that shows
 * it. Equality and hash use only the activity and the type, so two items of the same type with
 * different values compare equal.
 */
package com.fm.android.profile;

class ContactItem {

	final EditContactActivity activity;
	public ContactType name;
	public String value;

	private EditContactActivity getActivity() {
		return activity;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The activity must be non-null, since calling hashCode on it would otherwise throw a
		// NullPointerException.
		result = prime * result + getActivity().hashCode();
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContactItem other = (ContactItem) obj;
		if (!getActivity().equals(other.getActivity()))
			return false;
		if (name != other.name)
			return false;
		return true;
	}

	public ContactItem(EditContactActivity activity, ContactType name, String value) {
		super();

		this.activity = activity;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return "ContactItem [value=" + value + ", name=" + name + "]";
	}

}
