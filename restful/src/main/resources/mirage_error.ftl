<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${context.response().getStatusCode()}</title></head>
<body>
<h1>${context.response().getStatusCode()} ${context.response().getStatusMessage()}</h1>
<p>${context.normalizedPath()}</p>
</body>
</html>
