// Stand-in for the Umeng update SDK (not served by any registry): the update info handed to
// UmengUpdateListener. No update is ever found, so none is created.
package com.umeng.update;

public class UpdateResponse {
}
