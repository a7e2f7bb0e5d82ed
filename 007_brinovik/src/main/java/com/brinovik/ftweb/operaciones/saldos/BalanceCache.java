/*
 * Keeps, per session, in-memory chains of Saldo objects that are not yet persisted, keyed by
 * entity and node, so derived balances can build up before the starting balance from the database
 * is known. A caller gets a session number, either for the current thread through a ThreadLocal or
 * explicitly. It appends balances with addNewDerivedBalance, adds the database starting amount
 * with applyInitialBalanceFromDBToBalanceChain, reads the session's entries and finally calls
 * endSession. All state sits in static fields built by the private constructor, which only
 * getInstance reaches.
 */
package com.brinovik.ftweb.operaciones.saldos;

import com.brinovik.common.utils.GenericConcurrentCache;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class BalanceCache {
	private static Logger logger = Logger.getLogger(BalanceCache.class);
	private static BalanceCache instance;
	
	private static GenericConcurrentCache<List<Saldo>> cache;
	
	private static ThreadLocal<Integer> sessionNumberByCurrentThread;
	
	private BalanceCache(){
		cache = new GenericConcurrentCache<List<Saldo>>();
		sessionNumberByCurrentThread = new ThreadLocal<Integer>(); 
	}
	
	/**
	 * Synchronized so that concurrent first calls build one instance and assign the static fields
	 * once.
	 */
	public static synchronized BalanceCache getInstance(){
		if(BalanceCache.instance == null){
			BalanceCache.instance = new BalanceCache();
		}
		return BalanceCache.instance;
	}
	
	/**
	 * Starts a session the first time a thread asks, then returns that number until endSession
	 * clears it.
	 */
	public int getSessionNumberByCurrentThread(){
		Integer sessionNumber = BalanceCache.sessionNumberByCurrentThread.get();
		if( sessionNumber == null){
			sessionNumber = startSession();
			setSessionNumberByCurrentThread(sessionNumber);
		}
		return sessionNumber;
	}
	
	public void setSessionNumberByCurrentThread(int sessionNumber) {
		BalanceCache.sessionNumberByCurrentThread.set(new Integer(sessionNumber));
	}

	public int startSession() {
		return BalanceCache.cache.getSessionNumber();
	}
	
	public void endSession(int sessionNumber) {
		cache.clearSession(sessionNumber);
		// Clears the calling thread's slot whatever number was passed, so the next
		// getSessionNumberByCurrentThread starts a new session.
		BalanceCache.sessionNumberByCurrentThread.set(null);
	}

	/**
	 * After persisted links are dropped, if earlier links remain, the new balance takes the last
	 * one as its origin and its partial becomes the running total: a previous partial of 100 plus
	 * a new 30 gives 130. A first link keeps its own partial.
	 */
	public void addNewDerivedBalance(int sessionNumber, Long entityId, Long nodeId, Saldo balance) {
		List<Saldo> balances = getUnpersistedBalancesFromCacheRemovingPersitedOnes(sessionNumber,entityId,nodeId);
		if(balances == null){
			balances = new ArrayList<Saldo>();
			cache.putItem(sessionNumber, this.toBalanceKey(entityId, nodeId),balances);
		}else if (!balances.isEmpty()){
			Saldo previousBalance = balances.get(balances.size()-1);
			balance.setSaldoOrigen(previousBalance);
			balance.setSaldoParcialSinInicialDeBD(previousBalance.getSaldoParcialSinInicialDeBD().add(balance.getSaldoParcialSinInicialDeBD()));
		}
		balances.add(balance);
	}

	/**
	 * Suma el saldo inicial de BD a toda la cadena de saldos no persistidos de la entidad y nodo.
	 * Devuelve el ultimo saldo de la cadena, o el saldo inicial si no hay cadena.
	 */
	public Saldo applyInitialBalanceFromDBToBalanceChain(int sessionNumber, Long entityId,  Long nodeId,Saldo initialBalanceFromDB,boolean setInitialBalance){
		List<Saldo> balances = getUnpersistedBalancesFromCacheRemovingPersitedOnes(sessionNumber,entityId,nodeId);
		if(balances != null && !balances.isEmpty()){ 
			BigDecimal initial = initialBalanceFromDB != null && initialBalanceFromDB.getSaldo() != null?
					initialBalanceFromDB.getSaldo():BigDecimal.ZERO;
			Saldo firstNewBalance = balances.get(0);
			// Only the first link points to the database balance; later links already point to
			// their predecessor.
			if(setInitialBalance){
				firstNewBalance.setSaldoOrigen(initialBalanceFromDB);
			}
			for (Saldo saldo : balances) {
				// Partials of 100 and 130 with a database balance of 50 become 150 and 180, and
				// the 180 link is returned.
				saldo.setSaldo(saldo.getSaldoParcialSinInicialDeBD().add(initial));
			}
			return balances.get(balances.size()-1);
		}
		return initialBalanceFromDB;
	}

	public List<Map.Entry<String, List<Saldo>>> getEntriesFromCurrentSession(int sessionNumber) {
		return cache.getEntriesFromCurrentSession(sessionNumber);
	}

	private String toBalanceKey(Long entityId, Long nodeId) {
		// Entity 7 and node 3 give "7_3"; a null id throws here.
		return (entityId.toString()+"_"+nodeId.toString());
	}
	
	/**
	 * Obtiene la cadena de saldos de la sesion, quitando de ella los saldos ya persistidos (con id).
	 */
	private List<Saldo> getUnpersistedBalancesFromCacheRemovingPersitedOnes(int sessionNumber,Long entityId,Long nodeId){
		String balanceKey = toBalanceKey(entityId, nodeId);
		List<Saldo>balances = cache.getItem(sessionNumber, balanceKey);
		if(balances != null && !balances.isEmpty()){
			// Links that have an id are already stored, so they are removed before chaining or
			// totals.
			balances.removeIf(s -> s.getId() != null);
		}
		return balances;
	}
}
