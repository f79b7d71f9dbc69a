/*
 * Empty body for every DownloadListener callback, so a subclass overrides only the events it
 * needs; using this class directly makes every event a no-op.
 */
package com.zaldelia.download.imp;

public class DownloadListenerImp implements DownloadListener
{
    @Override
    public void onProgressChange(String key, int progress, Object flag)
    {
        
    }

    @Override
    public void onDownloadComplete(String k, String s, Object flag)
    {

    }

    @Override
    public void onDownloadErr(String k, String path, Throwable ex, Object flag)
    {

    }

    @Override
    public void onDownloadDoneOnThread(String k, String path, Object flag)
    {
        
    }

    @Override
    public void onNetChange(String k, String path, Object flag)
    {

    }

    @Override
    public void onDownloadPause(String k, String path, Object flag)
    {
       
    }
}
