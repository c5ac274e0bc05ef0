/*
 * Drives a T2u session for one device. start_function stores the user, device ID and port, and
 * then P2P_start initialises T2u, waits for Status to leave 0, queries the ID and maps the port,
 * polling once a second. A mapping sets the flag that status_check returns.
 */
package com.renrarel.common;

import android.os.SystemClock;

import com.vveye.T2u;

public class P2P_interface {
	// start_function에서 받은 포트, AddPortEx 이후에는 매핑된 포트
	private int mDevPort = 0;
	private String dev_user = "";
	private String dev_id = "";
	private boolean p2p_status;
	/**
	 * Volatile so that a P2P_exit on another thread is seen by the polling loops, which clear the
	 * flag as they return.
	 */
	private volatile boolean p2p_deinit;
	private static final String nat_ip = "nat.vveye.net";
	private static final char nat_port = 8000;

	
	public void P2P_exit(){
		if(mDevPort > 0)
			T2u.DelPort((char) mDevPort);
		T2u.Exit();
		p2p_status = false;
		p2p_deinit = true;
	}
	
	public void P2P_start(){	
		
		int wait_count = 0;
		T2u.Init(nat_ip, nat_port, "");
			
		byte[] Rets = new byte[1500]; 
		int nRet = T2u.Search(Rets);
		
		System.out.println("T2U Search = " + nRet);
		
		if(nRet > 0)
		{
			String tmp = new String(Rets);
			System.out.println("T2U = " + tmp);
		}
		
		// Gives up after 30 polls, about 30 seconds, leaving p2p_status unchanged.
		while (T2u.Status() == 0)
		{
			if(p2p_deinit == true){
				System.out.println("P2P 종료");
				p2p_deinit = false;
				return;
			}
			
			if(wait_count >= 30){
				System.out.println("P2P 종료");
				return;
			}
			
			SystemClock.sleep(1000);
			int nEs=T2u.Status();
			
			System.out.println("T2U Status #1 = " + nEs);
			
			wait_count++;
		}
		
		System.out.println("T2U Status #2 = " + T2u.Status());
		// Only status 1 goes on to the query; any other value ends P2P_start without a mapping.
		if (T2u.Status() == 1) {
			int nR = 0;
			wait_count = 0;
			
			do{
				if(p2p_deinit == true){ p2p_deinit = false; return; }
				
				if(wait_count >= 30){ return; }
				
				nR = T2u.Query(dev_id);
				SystemClock.sleep(1000);
				
				System.out.println("T2U Query = " + nR);	
				
				wait_count++;
			}while(nR <= 0);
			
			if (nR > 0) {
				int nPort = 0;
					
				// This loop has no attempt limit; it ends only on a positive port or when
				// p2p_deinit is set.
				do{
					if(p2p_deinit == true){ p2p_deinit = false; return; }
					
					// A failed attempt leaves mDevPort as asked for. On success, mDevPort holds
					// the mapped port, which P2P_exit later removes with DelPort.
					nPort = T2u.AddPortEx(dev_id,dev_user,(char) mDevPort,(char) mDevPort);
					SystemClock.sleep(1000);
					
					System.out.println("mDevPort_1 = " + nPort);
					
				}while(nPort <= 0);
				mDevPort = nPort;
				
				System.out.println("mDevPort_2 = " + mDevPort);
				p2p_status = true;
			}
			
		}
	}
	
	public void start_function(String str_user, String str_id, int port){
		dev_user = str_user;
		dev_id = str_id;
		mDevPort = port;
	}
	
	public boolean status_check(){
		return p2p_status;
	}
}
