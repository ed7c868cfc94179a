/*
 * Background thread that posts an UPDATEUSERINFO request with the saved user id and the activity's
 * current nickname, passing the activity's recordHandler to PostRequest.send. With no full-width
 * colon in the name, indexOf gives -1 and the whole name is sent; "ab：cd" sends "cd".
 */
package com.dorsabex.zither.Ui;

import com.dorsabex.zither.Utils.SharedPrefsUtils;
import com.dorsabex.zither.bean.RequestParams;
import com.dorsabex.zither.http.PostRequest;

/**
 * 更改昵称线程
 *
 */
class UpdateUserInfoThread2 extends Thread {
  final RenameConfirmListener owner;

  UpdateUserInfoThread2(RenameConfirmListener renameConfirmListener) {
    owner = renameConfirmListener;
  }

  @Override
  public void run() {
    super.run();
    RequestParams params = new RequestParams();
    params.action = "UPDATEUSERINFO";
    params.requestType = "1";
    // A missing userId preference yields an empty string, not null.
    params.userId = (String) SharedPrefsUtils.loadValue(
			owner.activity.getApplicationContext(),
			"userId",
			"");
    // 取全角冒号之后的部分作为昵称
    params.nickName = owner.activity.nickName
    		.substring(owner.activity.nickName.indexOf('：') + 1, 
    				owner.activity.nickName.length());
    
    params.value = 0f;
    params.extra1 = "";
    params.extra2 = "";
    params.extra3 = "";
    
    PostRequest request = new PostRequest();
    request.send(params, owner.activity.recordHandler);
  }
}
