package com.brinovik.ftpos.tef.util;

/**
 * Utilitarios para operacoes matematicas
 */
public class MathUtil {
	
	// Numero de decimais default para operacoes matematicas
	public static final int DEFAULT_DECIMALS = 9;
	
	// numero pequeno para evitar problemas com arredondamento nas contas de truncagem de numeros
	private static final double FATOR_DE_CORRECAO = 1e-10; 
	

	/**
	 * Os operadores logicos do MathUtil.
	 * 
	 * @see MathUtil.
	 */
	public static enum ACMathCompare { LESS, EQUAL, GREATER };
	
	
	/**
	 * Compara se um numero eh maior, menor ou igual a outro de maneira matematicamente correta.
	 * 
	 * @param num -> double para calculo matematico.
	 * @param num2 -> double para calculo matematico.
	 * @param dec -> numero de casas decimais a sere desprezadas.
	 * 
	 * @return ACMathCompare
	 */
	public static ACMathCompare compare(double num, double num2, int dec) {
		
		// Both sides are truncated to dec places before comparing, so values that differ only
		// beyond that place compare EQUAL. A dec outside 0 to 9 throws RuntimeException from
		// decimalIsValid.
		if ( truncNum(num, dec) < truncNum(num2, dec) )
			return ACMathCompare.LESS;
		
		if ( truncNum(num, dec) > truncNum(num2, dec) )
			return ACMathCompare.GREATER;
		
		return ACMathCompare.EQUAL;
	}
	
	
	/**
	 * Compara se um numero eh maior, menor ou igual a outro numero inteiro de maneira matematicamente correta.
	 * 
	 * @param num -> inteiro para calculo matematico.
	 * @param num2 -> inteiro para calculo matematico.
	 * 
	 * @return ACMathCompare
	 */
	public static ACMathCompare compare(int num, int num2) {
		
		if ( num < num2 )
			return ACMathCompare.LESS;
		
		if ( num > num2 )
			return ACMathCompare.GREATER;
		
		return ACMathCompare.EQUAL;
	}
	
	
	/**
	 * Retorna exception caso o numero de decimais nao esteja dentro do limite permitido pela classe.
	 * 
	 * @param dec -> casas decimais usadas para o calculo
	 */
	private static void decimalIsValid(int dec) {
		
		// Condicao para validar o numero de decimais
		if ( !isBetween(dec, 0, DEFAULT_DECIMALS) )
			throw new RuntimeException("ACMathUtil(): Metodos preparados para operar com decimais de 0 a " + DEFAULT_DECIMALS + ", não " + dec);
	}
	
	
	/**
	 * Decodifica um numero em BCD.
	 * 
	 * @param value: inteiro byte para ser decodificado BCD.
	 */
	public static int decodeBCD(byte value) {
		
		// suprime sinal 
		int unsignedValue = value & 0xFF; 
		
		// ajusta as casas decimais
		return ( unsignedValue >> 4 ) * 10 + ( unsignedValue & 0x0F );
	}
	
	
	/**
	 * Converte um numero para uma representacao BCD.
	 * 
	 * @param intToEncode
	 * 
	 * @return um numero BCD.
	 */
	public static byte encodeBCD(int intToEncode) {
		
		// Units go in the low nibble and tens in the high nibble, so 42 becomes 0x42 and decodeBCD
		// gives 42 back. Only 0 to 99 give a valid pair of packed digits.
		byte b = (byte) (intToEncode % 10);
		
		// The compound |= narrows the shifted int back to byte, keeping only its low 8 bits.
		b |= (byte) (intToEncode / 10) << 4; 
		
		return b;
	}
	
	
	/**
	 * Metodo booleano que verifica se um numero esta entre outros dois.
	 * 
	 * @param num -> Numero a ser analisado.
	 * @param maior -> Numero maior.
	 * @param menor -> Numero menor.
	 * @return Verdadeiro se mathOper.isGreaterOrEqual( num, menor ) && mathOper.isLessOrEqual( num, maior );.
	 */
	public static boolean isBetween(double num, double menor, double maior) {
		
		// Both bounds are inclusive and are compared after truncation to DEFAULT_DECIMALS places.
		// menor comes before maior in the argument list; if menor is above maior at that
		// precision, no num passes.
		if ( MathUtil.isGreaterOrEqual(num, menor) && MathUtil.isLessOrEqual(num, maior) )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano que verifica se um numero esta entre outros dois de som matematicamente confiavel.
	 * 
	 * @param num -> Numero a ser analisado.
	 * @param menor -> Numero menor.
	 * @param maior -> Numero maior.
	 * @param dec -> numero de casas decimais a ser usada
	 * @return Verdadeiro se mathOper.isGreaterOrEqual( num, menor ) && mathOper.isLessOrEqual( num, maior );.
	 */
	public static boolean isBetween(double num, double menor, double maior, int dec) {
		
		// Same inclusive rule at dec places; a dec outside 0 to 9 throws.
		if ( MathUtil.isGreaterOrEqual(num, menor, dec) && MathUtil.isLessOrEqual(num, maior, dec) )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano que verifica se um numero integer esta entre outros dois.
	 * 
	 * @param num -> Numero a ser analisado.
	 * @param menor -> Numero menor.
	 * @param maior -> Numero maior.
	 * @return Verdadeiro se num >= menor && num <= maior;.
	 */
	public static boolean isBetween(int num, int menor, int maior) {
		
		// Inclusive on both ends; when menor is greater than maior the result is always false.
		if ( num >= menor  &&  num <= maior )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano que verifica se um numero integer esta entre outros dois.
	 * 
	 * @param num -> Numero a ser analisado.
	 * @param menor -> Numero menor.
	 * @param maior -> Numero maior.
	 * @return Verdadeiro se num >= menor && num <= maior;.
	 */
	public static boolean isBetween(long num, long menor, long maior) {
		
		// Same inclusive rule as the int overload.
		if ( num >= menor  &&  num <= maior )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar a igualdade entre dois doubles , com o fator de correcao aplicado.
	 * Valor default de casas decimais considerado eh {@link DEFAULT_DECIMALS}.
	 * 
	 * @param num2 -> double para calculo matematico. 
	 * @param num -> double para calculo matematico.
	 * @return Verdadeiro se num eh igual a num2.
	 */
	public static boolean isEqual(double num, double num2) {
		
		// Truncating both sides to 9 places makes 0.1 + 0.2, stored as 0.30000000000000004, equal
		// to 0.3.
		return isEqual(num, num2, DEFAULT_DECIMALS);
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar a igualdade entre dois doubles, com o fator de correcao aplicado.
	 * 
	 * @param num -> double para calculo matematico.
	 * @param num2 -> double para calculo matematico.
	 * @param dec -> numero de casas decimais a sere desprezadas.
	 * @return Verdadeiro se ACMathUtil.compare(num, num2, dec) == EQUAL.
	 */
	public static boolean isEqual(double num, double num2, int dec) {
		
		if ( compare(num, num2, dec) == ACMathCompare.EQUAL )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um num eh maior que um outro, com o fator de correcao aplicado.
	 * Valor default de casas decimais considerado eh {@link DEFAULT_DECIMALS}.
	 * 
	 * @param num -> double para calculo matematico.
	 * @param num2 -> double para calculo matematico.
	 * @return Verdadeiro se Num eh maior que o num2.
	 */
	public static boolean isGreater(double num, double num2) {
		
		if ( compare(num, num2, DEFAULT_DECIMALS) == ACMathCompare.GREATER )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um num eh maior que um outro.
	 * 
	 * @param num -> double para calculo matematico
	 * @param num2 -> double para calculo matematico
	 * @param dec -> numero de casas decimais a sere desprezadas.
	 * @return Verdadeiro se ACMathUtil.compare(num, num2, dec) == GREATER.
	 */
	public static boolean isGreater(double num, double num2, int dec) {
		
		if ( compare(num, num2, dec) == ACMathCompare.GREATER )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um num eh maior ou igual a um outro, com o fator de correcao aplicado.
	 * Valor default de casas decimais considerado eh {@link DEFAULT_DECIMALS}.
	 * 
	 * @param num -> double para calculo matematico.
	 * @param num2 -> double para calculo matematico.
	 * @return Verdadeiro se Num eh maior ou igual a num2.
	 */
	public static boolean isGreaterOrEqual(double num, double num2) {
		
		// True unless num truncates below num2 at DEFAULT_DECIMALS places.
		if ( isGreater(num, num2, DEFAULT_DECIMALS) || isEqual(num, num2, DEFAULT_DECIMALS) )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um num eh maior ou igual a um outro.
	 * 
	 * @param num -> double para calculo matematico
	 * @param num2 -> double para calculo matematico
	 * @param dec -> numero de casas decimais a sere desprezadas.
	 * @return Verdadeiro se ACMathUtil.isGreater(num, num2) || ACMathUtil.isEqual(num, num2).
	 */
	public static boolean isGreaterOrEqual(double num, double num2, int dec) {
		
		if ( isGreater(num, num2, dec) || isEqual(num, num2, dec) )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um numero eh maior ou igual a um outro numero, de forma matematicamente confiavel.
	 * 
	 * @param num -> integer para calculo matematico
	 * @param num2 -> integer para calculo matematico
	 * @return Verdadeiro se ACMathUtil.isGreater(num, num2) || ACMathUtil.isEqual(num, num2).
	 */
	public static boolean isGreaterOrEqual(int num, int num2 ) {
		
		// The ints widen to double and go through the DEFAULT_DECIMALS overloads. Every int value
		// stays distinct after that truncation, so the result is the same as num >= num2.
		if ( isGreater(num, num2) || isEqual(num, num2) )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um num eh maior ou igual a zero, com o fator de correcao aplicado.
	 * Valor default de casas decimais considerado eh {@link DEFAULT_DECIMALS}.
	 * 
	 * @param num -> Mumero para calculo matematico.
	 * @return Verdadeiro se Num eh maior ou igual a zero.
	 */
	public static boolean isGreaterOrEqualZero(double num) {
		
		return isGreaterOrEqual(num, 0.0, DEFAULT_DECIMALS);
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um num eh maior ou igual a zero, com o fator de correcao aplicado.
	 * 
	 * @param num -> Mumero para calculo matematico.
	 * @param dec -> numero de casas decimais a sere desprezadas.
	 * @return Verdadeiro se Num eh maior ou igual a zero.
	 */
	public static boolean isGreaterOrEqualZero(double num, int dec ) {
		
		return isGreaterOrEqual(num, 0.0, dec);
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um num eh maior ou igual a zero de forma matematicamente confiavel.
	 * 
	 * @param num -> integer para calculo matematico
	 * @return Verdadeiro se num >= 0.
	 */
	public static boolean isGreaterOrEqualZero(int num) {
		
		if ( num >= 0 )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um num eh maior que zero, com o fator de correcao aplicado.
	 * Valor default de casas decimais considerado eh {@link DEFAULT_DECIMALS}.
	 * 
	 * @param num -> Mumero para calculo matematico.
	 * @return Verdadeiro se Num eh maior que zero.
	 */
	public static boolean isGreaterZero(double num) {
		
		return isGreater(num, 0.0, DEFAULT_DECIMALS);
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um num eh maior que zero, com o fator de correcao aplicado.
	 * 
	 * @param num -> Mumero para calculo matematico.
	 * @param dec -> numero de casas decimais a sere desprezadas.
	 * @return Verdadeiro se Num eh maior que zero.
	 */
	public static boolean isGreaterZero(double num, int dec) {
		
		return isGreater(num, 0.0, dec);
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um num eh maior que zero de forma matematicamente confiavel.
	 * 
	 * @param num -> integer para calculo matematico
	 * @return Verdadeiro se ACMathUtil.isGreater(num, 0.0).
	 */
	public static boolean isGreaterZero(int num) {
		
		// Widens to double and uses the truncating isGreater; every int value compares exactly
		// there.
		return isGreater(num, 0.0);
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um double eh menor do que outro, com o fator de correcao aplicado.
	 * Valor default de casas decimais considerado eh {@link DEFAULT_DECIMALS}.
	 * 
	 * @param num2 -> double para calculo matematico.
	 * @param num -> double para calculo matematico.
	 * @return Verdadeiro se num eh menor que num2.
	 */
	public static boolean isLess(double num, double num2) {
		
		return isLess(num, num2, DEFAULT_DECIMALS);
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um double eh menor do que outro, com o fator de correcao aplicado.
	 * 
	 * @param num2 -> double para calculo matematico.
	 * @param num -> double para calculo matematico.
	 * @param dec -> numero de casas decimais a sere desprezadas.
	 * @return Verdadeiro se ACMathUtil.compare( num, num2) == LESS.
	 */
	public static boolean isLess(double num, double num2, int dec) {
		
		if ( compare(num, num2, dec) == ACMathCompare.LESS )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um double num eh menor ou igual a outro num2, com o fator de correcao aplicado.
	 * Valor default de casas decimais considerado eh {@link DEFAULT_DECIMALS}.
	 * 
	 * @param d2 -> double para calculo matematico.
	 * @param d1 -> double para calculo matematico.
	 * @return Verdadeiro se d1 eh menor igual que d2.
	 */
	public static boolean isLessOrEqual(double d1, double d2) {
		
		if ( isLess(d1, d2, DEFAULT_DECIMALS) || isEqual(d1, d2, DEFAULT_DECIMALS) )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um double d1 eh menor ou igual a outro d2, com o fator de correcao aplicado.
	 * 
	 * @param d2 -> double para calculo matematico.
	 * @param d1 -> double para calculo matematico.
	 * @param dec -> numero de casas decimais a sere desprezadas.
	 * @return Verdadeiro se isLess(d1, d2) || isEqual(d1, d2).
	 */
	public static boolean isLessOrEqual(double d1, double d2, int dec) {
		
		if ( isLess(d1, d2, dec) || isEqual(d1, d2, dec) )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um numero d1 eh menor ou igual a outro numero d2.
	 * 
	 * @param d2 -> integer para calculo matematico.
	 * @param d1 -> integer para calculo matematico.
	 * @return Verdadeiro se isLess(d1, d2) || isEqual(d1, d2).
	 */
	public static boolean isLessOrEqual(int d1, int d2) {
		
		// Widens to the double overloads; every int value compares exactly there.
		if ( isLess(d1, d2) || isEqual(d1, d2) )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um numero d1 eh menor ou igual a zero.
	 * Valor default de casas decimais considerado eh {@link DEFAULT_DECIMALS}.
	 * 
	 * @param d1 -> double para calculo matematico.
	 * @return Verdadeiro se d1 eh menor ou igual a zero.
	 */
	public static boolean isLessOrEqualZero(double d1) {
		
		return isLessOrEqual(d1, 0.0, DEFAULT_DECIMALS);
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um numero d1 eh menor ou igual a zero.
	 * 
	 * @param d1 -> double para calculo matematico.
	 * @param dec -> numero de casas decimais a sere desprezadas.
	 * @return Verdadeiro se d1 eh menor ou igual a zero.
	 */
	public static boolean isLessOrEqualZero(double d1, int dec) {
		
		return isLessOrEqual(d1, 0.0, dec);
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um numero d1 eh menor ou igual a zero,
	 * de forma que se tenha confiabilidade matematica na operacao.
	 * 
	 * @param d1 -> integer para calculo matematico.
	 * @return Verdadeiro se d1 <= 0.
	 */
	public static boolean isLessOrEqualZero(int d1) {
		
		if ( d1 <= 0 )
			return true;
		
		return false;
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um numero d1 eh menor que zero.
	 * Valor default de casas decimais considerado eh {@link DEFAULT_DECIMALS}.
	 * 
	 * @param d1 -> double para calculo matematico.
	 * @return Verdadeiro se d1 eh menor que zero.
	 */
	public static boolean isLessZero(double d1) {
		
		return isLess(d1, 0.0, DEFAULT_DECIMALS);
	}
	
	
	/**
	 * Metodo booleano utilizado para verificar se um numero d1 eh menor que zero.
	 * 
	 * @param d1 -> double para calculo matematico.
	 * @param dec -> numero de casas decimais a sere desprezadas.
	 * @return Verdadeiro se d1 eh menor que zero.
	 */
	public static boolean isLessZero(double d1, int dec) {
		
		return isLess(d1, 0.0, dec);
	}
	
	
	/**
	 * Metodo Booleano utilizado para verificar se um numero d1 eh menor que zero, de forma que se tenha confiabilidade matematica na operacao.
	 * 
	 * @param d1 -> integer para calculo matematico.
	 * @return Verdadeiro se isLess(d1, 0.0).
	 */
	public static boolean isLessZero(int d1) {
		
		// Widens to double and uses the truncating isLess; every int value compares exactly there.
		return isLess(d1, 0.0);
	}
	
	
	/**
	 * Metodo auxiliar para comparacao e retorno do maior valor de um double com um fator de correcao pre-estabelecido.
	 * 
	 * @param num1 -> double para calculo matematico.
	 * @param num2 -> double para calculo matematico.
	 * @return O maior valor podendo ser num1 ou num2.
	 */
	public static double max(double num1, double num2) {
		
		// When both values are equal at 9 places, num2 is returned.
		if ( compare(num1, num2, DEFAULT_DECIMALS) == ACMathCompare.GREATER )
			return num1;
		
		return num2;
	}
	
	
	/**
	 * Metodo auxiliar para comparacao e retorno do maior valor entre dois inteiros.
	 * 
	 * @param num1 -> integer para calculo matematico.
	 * @param num2 -> integer para calculo matematico.
	 * @return O maior valor podendo ser num1 ou num2.
	 */
	public static int max(int num1, int num2) {
		
		if ( compare(num1, num2) == ACMathCompare.GREATER )
			return num1;
		
		return num2;
	}
	
	
	/**
	 * Metodo auxiliar para comparacao e retorno do menor valor de um double com um fator de correcao pre-estabelecido.
	 * 
	 * @param num1 -> double para calculo matematico.
	 * @param num2 -> double para calculo matematico.
	 * @return O menor valor podendo ser num1 ou num2.
	 */
	public static double min(double num1, double num2) {
		
		// When both values are equal at 9 places, num2 is returned.
		if ( compare(num1, num2, DEFAULT_DECIMALS) == ACMathCompare.LESS )
			return num1;
		
		return num2;
	}
	
	
	/**
	 * Metodo auxiliar para comparacao e retorno do menor valor entre dois inteiros.
	 * 
	 * @param num1 -> integer para calculo matematico.
	 * @param num2 -> integer para calculo matematico.
	 * @return O menor valor podendo ser num1 ou num2.
	 */
	public static int min(int num1, int num2) {
		
		if ( compare(num1, num2) == ACMathCompare.LESS )
			return num1;
		
		return num2;
	}
	
	
	/**
	 * Gera um numero randomico.
	 * 
	 * @param menor -> valor menor.
	 * @param maior -> valor maior.
	 * 
	 * @return Numero randomico.
	 */
	public static int random( int menor, int maior ) {
		
		// Math.random() is in [0, 1), so for menor >= 0 the cast gives menor up to maior - 1;
		// random(1, 7) yields 1 to 6.
		Double menorD = Double.valueOf(menor);
		Double difD = Double.valueOf(maior - menor);
		
		return ( int ) ( menorD + ( Math.random() * difD ) );
	}
	
	
	/**
	 * Gera um numero randomico.
	 * 
	 * @param menor -> valor menor.
	 * @param maior -> valor maior.
	 * @param dec -> numero de casas decimais admitidas.
	 * 
	 * @return Numero randomico.
	 */
	public static double random( double menor, double maior, int dec) {
		
		// The draw is cut to dec places by truncNum, so a dec outside 0 to 9 throws.
		return truncNum(menor + ( Math.random() * ( maior - menor ) ), dec);
	}
	
	
	/**
	 * Metodo usado para arredondar um numero sem que haja problemas na desprezacao de casas decimais.
	 * 
	 * @param num -> double para calculo matematico
	 * @param dec -> numero de casas decimais a sere desprezadas.
	 */
	public static double roundNum(double num, int dec) {
		
		// Validacao para o numero de decimais
		decimalIsValid(dec);
		
		Double numero = new Double( num );
		
		// Rounding happens only when toString shows more than dec digits after the last '.'. The
		// index difference counts the dot itself, hence dec + 1. For 1.25 with dec 1 it is 4 - 1 =
		// 3 > 2, so the value is rounded.
		if (numero.toString().length() - numero.toString().lastIndexOf( '.' ) > dec + 1) {
			double Base = Math.pow( 10, dec );
			// Math.round rounds half toward positive infinity: 1.25 with dec 1 gives 12.5, then
			// 13, then 1.3, while -1.25 gives -1.2.
			num = (double)Math.round( num * Base ) / Base;
		}
		return num;
	}
	
	
	/**
	 * Metodo para truncar um decimal em uma quantidade de casas decimais pre-estabelecidas.
	 * Valor default de casas decimais considerado eh {@link DEFAULT_DECIMALS}.
	 * 
	 * 
	 * @param num -> double para calculo matematico.
	 * 
	 * @return Retorna um numero truncado matematicamente em DEFAULT_DECIMALS.
	 */
	public static double truncNum(double num) {
		
		return truncNum(num, DEFAULT_DECIMALS);
	}
	
	
	/**
	 * Metodo para truncar um decimal em uma quantidade de casas decimais pre-estabelecidas.
	 * 
	 * @param num -> double para calculo matematico.
	 * @param dec -> numero de casas decimais a sere desprezadas.
	 */
	public static double truncNum(double num, int dec) {
		
		// Validacao para o numero de decimais
		decimalIsValid(dec);
		
		// The cast to long drops every digit beyond dec places and truncates toward zero.
		// FATOR_DE_CORRECAO is added away from zero first so a value stored just short of its decimal form is not
		// cut one unit low. For example, 0.29 * 100 is 28.999999999999996, but (0.29 + 1e-10) *
		// 100 casts to 29, giving 0.29. Magnitudes above Long.MAX_VALUE / 10^dec, about 9.2e9 at
		// dec 9, saturate the cast.
		double numBase = Math.pow(10.0, dec);
		
		// número pequeno para evitar problemas com arredondamento nas contas de truncagem de números.
		double ret = (long) ((num + Math.copySign(FATOR_DE_CORRECAO, num)) * numBase) / numBase;
		
		return ret;
	}
}
