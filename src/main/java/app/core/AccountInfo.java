/*
 * Holds a code, an Account, a text and a timestamp in final fields, and carries them across
 * process boundaries as a Parcelable.
 */
package app.core;

import android.accounts.Account;

public final class AccountInfo implements android.os.Parcelable {

  private static final Account placeholderAccount = new Account("*****", "*****");

  public final int code;

  public final Account account;

  public final String text;

  public final long timestamp;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel dest, int flags) {
    // The write order here is the wire format: the Parcel constructor reads an int, a Parcelable,
    // a String and a long in exactly this order, so adding or reordering a field must change both.
    dest.writeInt(code);
    dest.writeParcelable(account, flags);
    dest.writeString(text);
    dest.writeLong(timestamp);
  }

  AccountInfo(android.os.Parcel in) {
    code = in.readInt();
    account = (Account) in.readParcelable(Account.class.getClassLoader());
    text = in.readString();
    timestamp = in.readLong();
  }

  /**
   * Android finds this static field by the name CREATOR and uses it to rebuild AccountInfo objects
   * and arrays from a Parcel.
   */
  public static final android.os.Parcelable.Creator<AccountInfo> CREATOR = new android.os.Parcelable.Creator<AccountInfo>() {

    @Override
    public AccountInfo createFromParcel(android.os.Parcel source) {
      return new AccountInfo(source);
    }

    @Override
    public AccountInfo[] newArray(int size) {
      return new AccountInfo[size];
    }
  };
}
