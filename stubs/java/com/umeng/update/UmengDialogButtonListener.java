// Stand-in for the Umeng update SDK (not served by any registry): the update dialog's button.
package com.umeng.update;

public interface UmengDialogButtonListener {

	void onClick(int status);
}
