/*
 * Profile save task that finishes the edit profile activity after the base result handling runs.
 */
package com.belrorix.voxox.ui.preferences;

class ProfileSaveCallback extends EditProfileActivity.ProfileSaveTask {
    final EditProfileActivity activity;

    ProfileSaveCallback(EditProfileActivity parent, String firstName, String lastName, String oldPwd, String newPwd){
        // The qualified super call binds the inner task's enclosing instance to parent.
        parent.super(firstName, lastName, oldPwd, newPwd);
        activity = parent;
    }

    @Override
    public void onResult(Integer statusCode) {
        // finish runs whatever the status code is.
        super.onResult(statusCode);
        activity.finish();
    }
}
