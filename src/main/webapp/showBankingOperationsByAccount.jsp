<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="BankingOperations" value="${BankingOperation}"/>
<%@ include file="showBankingOperations.jsp" %>
