/*
 * Stand-in for Google Play services' tasks (com.google.android.gms.tasks), which Google serves
 * only from its own repository: told when a task completes.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
