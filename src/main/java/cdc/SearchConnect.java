/*
 * Declares the steps a search-program connection must provide and holds the log state they share.
 * Subclasses append the program's output to the two builders, and at each turn boundary they add
 * line-count stamps while holding the matching write lock. The stamp getters read under the read
 * lock.
 */
package cdc;

import client.Packet;
import client.SettingFile;
import client.Warning;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Base for a search-program connection. The stamp lists hold line counts of connect_Info (stdout)
 * and error_Info (stderr) taken at the start of a turn, marking where that turn's output begins.
 */
public abstract class SearchConnect {
    protected abstract Packet askMove() throws Warning;
    protected abstract void sendMove(String move, int no_eat_flip
       ,int step_time, int total_spent_time,int time, int oppo_time,boolean isLast) throws Warning;
    protected abstract void setGameInfo(SettingFile setting, String midboard
        ,int myTime, int[] player_times, Integer[] step_time, Integer[] total_spent_time) throws Warning;
    protected abstract void gameStart(int playerNumber, boolean isFirstMove) throws Warning;
    protected abstract void stopSearch();
    /**
     * Each entry is a line count at the start of a turn, added only while stdout_lock's write lock
     * is held.
     */
    protected ArrayList<Integer> stdout_stamp = new ArrayList<>();
    protected ArrayList<Integer> stderr_stamp = new ArrayList<>();
    protected ReadWriteLock stdout_lock = new ReentrantReadWriteLock();
    protected ReadWriteLock stderr_lock = new ReentrantReadWriteLock();
    
    protected StringBuilder connect_Info = new StringBuilder();
    protected StringBuilder error_Info = new StringBuilder();
    protected boolean finish = false;

    protected static int stdThreadPriority = 7;
    protected static int errThreadPriority = 7;

    /**
     * Returns a snapshot of the stdout log, which subclasses split by line to compute stamps.
     */
    String getConnectInfo(){ return connect_Info.toString();}
    String getErrorInfo(){ return error_Info.toString();}
    /**
     * Renders the stamps between # marks, each followed by a space. Stamps 1, 4 and 9 give "# 1 4
     * 9 #", and an empty list gives "# #". The read lock blocks writers that add stamps.
     */
    protected String getStdoutStamps(){
        stdout_lock.readLock().lock();
        StringBuilder sb = new StringBuilder();
        sb.append("# ");
        synchronized(stdout_stamp){
            for(int index : stdout_stamp){
                sb.append(index);
                sb.append(' ');
            }
        }
        sb.append("#");
        stdout_lock.readLock().unlock();
        return sb.toString();
    }
    /**
     * Works the same way for the stderr stamps, under stderr_lock.
     */
    protected String getStderrStamps(){
        stderr_lock.readLock().lock();
        StringBuilder sb = new StringBuilder();
        sb.append("# ");
        synchronized(stderr_stamp){
            for(int index : stderr_stamp){
                sb.append(index);
                sb.append(' ');
            }
        }
        sb.append("#");
        stderr_lock.readLock().unlock();
        return sb.toString();
    }
}
