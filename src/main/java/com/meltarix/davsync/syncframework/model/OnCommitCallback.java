/*
 * Receives the outcome of a TreeEditor commit: onCommit gets the id and version of the written
 * result, and onError gets the failure. CommitProcedure is the one-method form of the success
 * path, and OnCommit turns such a procedure into a full callback.
 */
package com.meltarix.davsync.syncframework.model;

import android.content.OperationApplicationException;
import android.os.RemoteException;


public interface OnCommitCallback<T>
{
    void onCommit(Id<T> id, String version) throws RemoteException, OperationApplicationException;

    void onError(Throwable e);


    interface CommitProcedure<T>
    {
        void process(Id<T> id, String version) throws RemoteException, OperationApplicationException;
    }


    /**
     * A callback that runs a procedure on commit and rethrows errors.
     */
    final class OnCommit<T> implements OnCommitCallback<T>
    {
        /**
         * Runs for every successful commit; it receives exactly the id and version that onCommit
         * gets.
         */
        private final CommitProcedure<T> procedure;


        public OnCommit(CommitProcedure<T> procedure)
        {
            this.procedure = procedure;
        }


        @Override
        public void onCommit(Id<T> id, String version) throws RemoteException, OperationApplicationException
        {
            procedure.process(id, version);
        }


        @Override
        public void onError(Throwable e)
        {
            // Wrapping the failure unchecked lets it escape onError even though onError declares
            // no exceptions.
            throw new RuntimeException("Commit failed", e);
        }
    }
}
